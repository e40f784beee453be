/*
 * Sets up the host's part of the demo. Each Page runs a SQL script into its own in-memory H2
 * database, builds view objects over its tables and links them into trees with accessors, and
 * registers one iterator per view object in a binding container. It then creates chart bindings on
 * demand and registers each under its name in the same container. The project and scheduling
 * gantts share the task attribute maps and the split and recurring node definitions. The gauge and
 * map use the sales and city iterators, which are marked for background rendering. Map building
 * and type-binding helpers are static so callers can build definitions of their own.
 */
package dvt.example;

import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.adf.model.DataControl;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.adfinternal.model.dvt.binding.gauge.GaugeDefinitionState;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDataItem;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDefinitionState;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLatLong;
import oracle.adfinternal.model.dvt.binding.transform.TransformDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinitionState;
import oracle.adfinternal.view.faces.dvt.model.binding.gantt.FacesGanttBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.FacesGaugeBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.FacesGeoMapBinding;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.h2.tools.RunScript;

/**
 * Does the host's part for the example: loads a SQL script into an in-memory database, builds the
 * view objects with their view links and the iterators, and creates the chart bindings as a page
 * definition would declare them.
 */
public class Page
{
  /**
   * The script must run before the view objects are built over its tables, and the iterators must
   * be added to the container before any chart binding uses them.
   */
  public Page(Reader script, DataControl.DataChangeEventPolicy policy) throws Exception
  {
    // The counter gives each Page its own database name, such as page1 and page2, so two pages
    // never share tables.
    m_connection = DriverManager.getConnection("jdbc:h2:mem:page" + s_pages.incrementAndGet());
    RunScript.execute(m_connection, script);
    // Each view object gets a name, a table and its key column.
    ViewObjectImpl tasks = new ViewObjectImpl(m_connection, "TaskView", "TASKS", "TASK_ID");
    ViewObjectImpl splits = new ViewObjectImpl(m_connection, "SplitTaskView", "SPLIT_TASKS", "SPLIT_ID");
    ViewObjectImpl recurring = new ViewObjectImpl(m_connection, "RecurringTaskView", "RECURRING_TASKS", "RECURRING_ID");
    ViewObjectImpl resources = new ViewObjectImpl(m_connection, "ResourceView", "RESOURCES", "RESOURCE_ID");
    ViewObjectImpl buckets = new ViewObjectImpl(m_connection, "TimeBucketView", "TIME_BUCKETS", "BUCKET_ID");
    ViewObjectImpl regions = new ViewObjectImpl(m_connection, "RegionView", "REGIONS", "REGION");
    ViewObjectImpl cities = new ViewObjectImpl(m_connection, "CityView", "CITIES", "CITY_ID");
    // A self-link: a task's SubTasks are the tasks whose ParentId equals its TaskId, which is what
    // makes the task rows a tree.
    tasks.addAccessor("SubTasks", tasks, names("TaskId"), names("ParentId"));
    tasks.addAccessor("SplitTasks", splits, names("TaskId"), names("TaskId"));
    tasks.addAccessor("RecurringTasks", recurring, names("TaskId"), names("TaskId"));
    resources.addAccessor("Subresources", resources, names("ResourceId"), names("ParentId"));
    resources.addAccessor("Tasks", tasks, names("ResourceId"), names("ResourceId"));
    resources.addAccessor("TimeBuckets", buckets, names("ResourceId"), names("ResourceId"));
    regions.addAccessor("Cities", cities, names("Region"), names("Region"));

    // Every iterator and chart binding of this page is registered in this container, which holds
    // the data control that the demos push events through.
    m_container = new DCBindingContainer("demoPageDef", new DataControl(policy));
    m_tasks = iterator("TasksIterator", tasks);
    m_resources = iterator("ResourcesIterator", resources);
    // Sales rows are keyed by Region and Quarter together.
    m_sales = iterator("SalesIterator",
                       new ViewObjectImpl(m_connection, "SalesView", "SALES_TARGETS", "REGION", "QUARTER"));
    m_regions = iterator("RegionsIterator", regions);
    m_cities = iterator("CitiesIterator", cities);
    // Background rendering is set on the two iterators behind the gauge and the map.
    m_sales.setRenderHint(DCIteratorBinding.RenderHintTypes.background);
    m_cities.setRenderHint(DCIteratorBinding.RenderHintTypes.background);
  }

  public Connection getConnection()
  {
    return m_connection;
  }

  public DCBindingContainer getBindingContainer()
  {
    return m_container;
  }

  /** Tasks with subtasks from the same view object, split tasks and recurring tasks. */
  public FacesGanttBinding projectGantt(String name)
  {
    // One type binding lists the accessors of TaskView; top-level tasks and subtasks use identical
    // node definitions under different names.
    FacesGanttBinding gantt = new FacesGanttBinding(null, m_tasks, null, types(
      type("TaskView", "SubTasks", "SplitTasks", "RecurringTasks")));
    gantt.addNodeDefinition(new NodeDefinition("Tasks", "TaskView", taskAttrs(), map(
      "subTasks", "SubTasks", "splitTasks", "SplitTasks", "recurringTasks", "RecurringTasks"), null));
    gantt.addNodeDefinition(new NodeDefinition("SubTasks", "TaskView", taskAttrs(), map(
      "subTasks", "SubTasks", "splitTasks", "SplitTasks", "recurringTasks", "RecurringTasks"), null));
    addTaskPieces(gantt);
    m_container.addControlBinding(name, gantt);
    return gantt;
  }

  /** Resources with subresources from the same view object, and their tasks. */
  public FacesGanttBinding schedulingGantt(String name)
  {
    // Resources and tasks need a type binding each, since they come from different view objects.
    FacesGanttBinding gantt = new FacesGanttBinding(null, m_resources, null, types(
      type("ResourceView", "Subresources", "Tasks"), type("TaskView", "SplitTasks", "RecurringTasks")));
    Map<String, Object> accessors = map("subResources", "Subresources", "tasks", "Tasks");
    gantt.addNodeDefinition(new NodeDefinition("Resources", "ResourceView", resourceAttrs(), accessors, null));
    gantt.addNodeDefinition(new NodeDefinition("Subresources", "ResourceView", resourceAttrs(), accessors, null));
    gantt.addNodeDefinition(new NodeDefinition("Tasks", "TaskView", taskAttrs(), map(
      "splitTasks", "SplitTasks", "recurringTasks", "RecurringTasks"), null));
    addTaskPieces(gantt);
    m_container.addControlBinding(name, gantt);
    return gantt;
  }

  /** Resources with subresources and time buckets, whose metrics are the Allocated and Available attributes. */
  public FacesGanttBinding utilizationGantt(String name)
  {
    FacesGanttBinding gantt = new FacesGanttBinding(null, m_resources, null, types(
      type("ResourceView", "Subresources", "TimeBuckets")));
    Map<String, Object> accessors = map("subResources", "Subresources", "timeBuckets", "TimeBuckets");
    gantt.addNodeDefinition(new NodeDefinition("Resources", "ResourceView", resourceAttrs(), accessors, null));
    gantt.addNodeDefinition(new NodeDefinition("Subresources", "ResourceView", resourceAttrs(), accessors, null));
    // A time bucket maps only its time; it has no child accessors, and Allocated and Available are
    // its metric attributes.
    gantt.addNodeDefinition(new NodeDefinition("TimeBuckets", "TimeBucketView", map("time", "BucketTime"),
                                               map(), Arrays.asList("Allocated", "Available")));
    m_container.addControlBinding(name, gantt);
    return gantt;
  }

  /**
   * A gauge of sales against target: Region on the top edge, Quarter and the data on the bottom one,
   * with an artificial layer that tells apart rows with the same members.
   */
  public FacesGaugeBinding gauge(String name, boolean pushEnabled)
  {
    // Region has no label attribute, and Quarter has an empty one.
    LayerDefinition[] layers = { new LayerDefinition("Region", "Region", null),
                                 new LayerDefinition("Quarter", "Quarter", "") };
    // The gauge's metric is Sales and its maximum is Target.
    GaugeDefinitionState state = new GaugeDefinitionState(layers, true, Map.of("metric", "Sales", "maximum", "Target"));
    // The first edge holds Region; the second holds Quarter, the data layer and the artificial
    // layer. Sales and Target are the data layer's values.
    return cubic(name, m_sales, new TransformDefinition(state, new String[][] { { "Region" }, { "Quarter", "DataLayer", "__ArtificialLayer" } },
                                                        "DataLayer", new String[] { "Sales", "Target" }, pushEnabled),
                 null);
  }

  /** A gauge over the tree of regions and their cities. */
  public FacesGaugeBinding treeGauge(String name)
  {
    // The data layer, then regions keyed by Region, then cities keyed by CityId and labelled by
    // Name.
    TreeDefinitionState state = new TreeDefinitionState(new LayerDefinition("DataLayer", null, null),
                                                        new LayerDefinition("RegionView", "Region", null),
                                                        new LayerDefinition("CityView", "CityId", "Name"));
    // The type binding gives RegionView its Cities accessor, through which the tree reaches
    // cities.
    return cubic(name, m_regions, new TreeDefinition(state), types(type("RegionView", "Cities")));
  }

  /**
   * Sets the iterator, the type bindings and the definition on a new gauge binding, then registers
   * it by name.
   */
  private FacesGaugeBinding cubic(String name, JUIteratorBinding iterator, CubicDefinition definition,
                                  JUCtrlHierTypeBinding[] types)
  {
    FacesGaugeBinding gauge = new FacesGaugeBinding();
    gauge.setIteratorBinding(iterator);
    gauge.setTypeBindings(types);
    gauge.setCubicDefinition(definition);
    m_container.addControlBinding(name, gauge);
    return gauge;
  }

  /** A map's point theme over the cities. */
  public FacesGeoMapBinding map(String name, GeoMapDefinitionState state)
  {
    FacesGeoMapBinding map = new FacesGeoMapBinding();
    map.setIteratorBinding(m_cities);
    map.setDefinitionState(state);
    m_container.addControlBinding(name, map);
    return map;
  }

  /** Cities by latitude and longitude, with their population and sales, by region. */
  public static GeoMapDefinitionState citiesByLatLong()
  {
    return new GeoMapDefinitionState(null, new GeoMapLatLong("Name", "Latitude", "Longitude"), null,
                                     dataItems(), "Region", true);
  }

  /**
   * Each call returns a new mutable list, with Population and a Sales item whose label holds an EL
   * expression.
   */
  public static ArrayList<GeoMapDataItem> dataItems()
  {
    return new ArrayList<GeoMapDataItem>(List.of(new GeoMapDataItem("Population", "Population"),
                                                 new GeoMapDataItem("Sales", "Sales (#{'EUR'})")));
  }

  /**
   * The split and recurring node definitions map ids and times only and have no accessors; both
   * task gantts share them.
   */
  private void addTaskPieces(FacesGanttBinding gantt)
  {
    gantt.addNodeDefinition(new NodeDefinition("SplitTasks", "SplitTaskView", map(
      "splitId", "SplitId", "startTime", "StartTime", "endTime", "EndTime"), map(), null));
    gantt.addNodeDefinition(new NodeDefinition("RecurringTasks", "RecurringTaskView", map(
      "recurringTaskId", "RecurringId", "startTime", "StartTime", "endTime", "EndTime"), map(), null));
  }

  private static Map<String, Object> taskAttrs()
  {
    return map("taskId", "TaskId", "startTime", "StartTime", "endTime", "EndTime", "actualStartTime", "ActualStart",
               "actualEndTime", "ActualEnd", "percentComplete", "PercentComplete");
  }

  private static Map<String, Object> resourceAttrs()
  {
    return map("resourceId", "ResourceId", "resourceName", "ResourceName", "workingStartTime", "WorkStart",
               "workingEndTime", "WorkEnd");
  }

  /** A map of the given keys and values, in pairs. */
  public static Map<String, Object> map(String... pairs)
  {
    // Later pairs overwrite earlier ones with the same key, and an odd count makes the last key
    // read past the array and throw.
    Map<String, Object> map = new HashMap<String, Object>();
    for (int i = 0; i < pairs.length; i += 2)
      map.put(pairs[i], pairs[i + 1]);
    return map;
  }

  public static JUCtrlHierTypeBinding type(String viewObject, String... accessors)
  {
    return new JUCtrlHierTypeBinding(viewObject, accessors);
  }

  public static JUCtrlHierTypeBinding[] types(JUCtrlHierTypeBinding... types)
  {
    // Returns the varargs array itself, so the call site can write the bindings inline.
    return types;
  }

  private static String[] names(String... names)
  {
    return names;
  }

  private JUIteratorBinding iterator(String name, ViewObjectImpl viewObject)
  {
    // The iterator wraps the view object and is registered in the container.
    JUIteratorBinding iterator = new JUIteratorBinding(name, viewObject);
    m_container.addIteratorBinding(iterator);
    return iterator;
  }

  private final Connection m_connection;
  private final DCBindingContainer m_container;
  private final JUIteratorBinding m_tasks;
  private final JUIteratorBinding m_resources;
  private final JUIteratorBinding m_sales;
  private final JUIteratorBinding m_regions;
  private final JUIteratorBinding m_cities;
  /**
   * Shared by every Page in the process; it numbers the in-memory databases.
   */
  private static final AtomicInteger s_pages = new AtomicInteger();
}
