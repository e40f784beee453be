/*
 * Runs one of three chart demos, chosen by the first argument, over rows that a Page loads from a
 * SQL script, and prints what each chart binding's model exposes. The gantt path walks the project
 * task tree, drags task starts and ends, sets a completion and re-sorts. It then starts active
 * data, pushes a refresh and changes one task's key, before listing the scheduling and utilization
 * gantts. The gauge and map paths print their bindings' attributes and fetch or select data, then
 * register a printing listener and push one update through the data control. Tree models are
 * walked by moving their current row and entering and leaving containers, so each walk returns to
 * the level it started on.
 */
package dvt.example;

import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.model.DataControl;
import oracle.adf.view.faces.bi.component.gantt.TaskbarFormatManager;
import oracle.adf.view.faces.bi.component.gantt.UIGantt;
import oracle.adf.view.faces.bi.component.geoMap.DataContent;
import oracle.adf.view.faces.bi.event.MapClickActionEvent;
import oracle.adf.view.faces.bi.event.MapSelectionEvent;
import oracle.adf.view.faces.bi.model.BaseResource;
import oracle.adf.view.faces.bi.model.Resource;
import oracle.adf.view.faces.bi.model.ResourceIndex;
import oracle.adf.view.faces.bi.model.SplitTask;
import oracle.adf.view.faces.bi.model.RecurringTask;
import oracle.adf.view.faces.bi.model.Task;
import oracle.adf.view.faces.bi.model.TaskIndex;
import oracle.adf.view.faces.bi.model.TaskKey;
import oracle.adf.view.faces.bi.model.TimeBucket;
import oracle.adf.view.faces.bi.model.TimeBucketIndex;
import oracle.adf.view.faces.bi.model.UtilizationResource;
import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adf.view.rich.event.ActiveDataListener;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adf.view.rich.model.AsyncFetcher;
import oracle.adfinternal.model.dvt.AsyncFetchObject;
import oracle.adfinternal.view.faces.bi.activedata.CubicModelInfoProvider;
import oracle.adfinternal.view.faces.dvt.model.binding.gantt.FacesGanttBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.ActiveGaugeDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.FacesGaugeBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.ActiveGeoMapDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.FacesGeoMapBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.NodeGeoRowObject;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.model.RowKeySetImpl;
import org.apache.myfaces.trinidad.model.SortCriterion;
import org.apache.myfaces.trinidad.model.TreeModel;

/**
 * The start: runs the gantt, gauge or map bindings over the rows of a SQL script (the shipped
 * demo.sql, or the one named after the chart) and prints what the chart would read.
 */
public class Example
{
  /**
   * With no second argument the script is the demo.sql resource found beside this class.
   */
  public static void main(String[] args) throws Exception
  {
    // An unknown or missing chart name ends the process with exit code 2 before any database is
    // built.
    if (args.length == 0 || !List.of("gantt", "gauge", "map").contains(args[0]))
    {
      System.err.println("usage: Example gantt|gauge|map [script.sql]");
      System.exit(2);
    }
    // The reader stays open until the chosen demo returns, and try-with-resources then closes it;
    // both sources are decoded as UTF-8.
    try (Reader script = args.length > 1 ? new FileReader(args[1], StandardCharsets.UTF_8)
         : new InputStreamReader(Example.class.getResourceAsStream("demo.sql"), StandardCharsets.UTF_8))
    {
      // The PUSH policy is handed to the page's data control, which is where each demo later
      // pushes its data change events.
      Page page = new Page(script, DataControl.DataChangeEventPolicy.PUSH);
      if (args[0].equals("gantt"))
        gantt(page);
      else if (args[0].equals("gauge"))
        gauge(page);
      else
        map(page);
    }
  }

  /**
   * The order of steps matters: the first walk fills found, the drags and the completion edit act
   * on those tasks, and active data is started before the refresh and key change that it should
   * report.
   */
  private static void gantt(Page page)
  {
    FacesGanttBinding binding = page.projectGantt("projectGantt");
    TreeModel model = (TreeModel)binding.get("projectGanttModel");
    System.out.println("== project gantt");
    // The tasks that the steps below act on, as the tree shows them: the first top-level task, the
    // first task with splits, and the last task of the first level of subtasks that is printed whole.
    Map<String, Task> found = new HashMap<String, Task>();
    // Later walks pass the same map, and putIfAbsent keeps the tasks picked here, so later steps
    // still act on the tasks of this first walk.
    printTasks(model, "", found);
    // Any of the three may be null when the tree has no such task, so each step below checks for
    // null before using it.
    Task top = found.get("top"), split = found.get("split"), subtask = found.get("subtask");

    List<String> ids = new ArrayList<String>();
    for (Task task : new Task[] { top, subtask })
      if (task != null)
        ids.add(task.getTaskId());
    // getKeys maps each requested task id to the key path of its row in the tree.
    System.out.println("== key paths of " + ids + ": " + ((TaskKey)model).getKeys(ids));

    // This component is only the source named in the edit events below; it is never rendered.
    UIGantt gantt = new UIGantt();
    // Type 1 moves a start: for example, a start of 03-02 09:00 dragged 24 hours becomes 03-03
    // 09:00.
    drag(model, gantt, 1, top, "top-level task", 24);
    drag(model, gantt, 1, split, "task with splits", 24);
    // Type 2 moves the end rather than the start.
    drag(model, gantt, 2, subtask, "subtask", 19);
    if (top == null)
      System.out.println("== no task to complete");
    else
    {
      System.out.println("== " + top.getTaskId() + " is 80% complete");
      // This edit carries only the percentage; both dates are null.
      edit(model, gantt, 20, top.getTaskId(), null, null, 80);
    }
    printTasks(model, "", found);

    System.out.println("== sorted by name, descending");
    // A SortCriterion with false sorts TaskName in descending order; the walk below prints the
    // re-sorted tree.
    model.setSortCriteria(List.of(new SortCriterion("TaskName", false)));
    printTasks(model, "", found);

    System.out.println("== active data (" + ((ActiveDataModel)model).getActiveDataPolicy() + ")");
    ((ActiveDataModel)model).startActiveData(null, 0, listener());
    // Registered before the TaskId change below, so it can print the old and new row keys if the
    // model reports that change.
    model.addRowKeyChangeListener(e -> System.out.println("row key changed: " + e.getOldRowKey() + " -> " + e.getNewRowKey()));
    // A REFRESH entry with event id 1 and no key path or attributes, pushed through the data
    // control that the started model listens on.
    page.getBindingContainer().getDataControl().push(new DataChangeEvent(page, 1, List.of(
      new DataChangeEntry(DataChangeEntry.DataChangeType.REFRESH, null, null, null, null, null))));
    if (subtask == null)
      System.out.println("no subtask whose key could change");
    else
    {
      // The subtask's new id is the first of T7, T8, ... that no task has.
      String newId = "T7";
      // The loop steps past taken ids: if T7 and T8 exist, it checks T7 and then T8, moves on, and
      // stops at T9 because no key path is found for it.
      for (int n = 8; !keyPath(model, newId).isEmpty(); n++)
        newId = "T" + n;
      // Making the subtask's row current lets getRowData return its node, whose TaskId is then
      // replaced.
      model.setRowKey(keyPath(model, subtask.getTaskId()));
      ((JUCtrlHierNodeBinding)model.getRowData()).setAttribute("TaskId", newId);
    }

    // The scheduling gantt's tree holds resources; each resource's tasks are printed under it.
    FacesGanttBinding scheduling = page.schedulingGantt("schedulingGantt");
    TreeModel resources = (TreeModel)scheduling.get("schedulingGanttModel");
    System.out.println("== scheduling gantt");
    forEachResource(resources, "", (resource, indent) -> {
      for (Task task : ((Resource)resource).getTasks())
        System.out.println(indent + "  task " + task.getTaskId() + " " + times(task.getStartTime(), task.getEndTime()));
    });

    FacesGanttBinding utilization = page.utilizationGantt("utilizationGantt");
    TreeModel buckets = (TreeModel)utilization.get("resourceUtilizationGanttModel");
    // The metrics are the Allocated and Available attributes that Page names for the time bucket
    // node.
    System.out.println("== resource utilization gantt, metrics " + Arrays.toString((String[])utilization.get("metrics")));
    TaskbarFormatManager formats = (TaskbarFormatManager)utilization.get("resourceUtilizationGanttTaskbarFormatManager");
    // Prints the taskbar format type that the manager holds for each metric name.
    for (String metric : (String[])utilization.get("metrics"))
      System.out.println("taskbar format " + metric + ": " + formats.getTaskbarFormat(metric).getType());
    // Prints each bucket's time and its values under the resource that owns it.
    forEachResource(buckets, "", (resource, indent) -> {
      for (TimeBucket bucket : ((UtilizationResource)resource).getTimeBuckets())
        System.out.println(indent + "  bucket " + s_format.format(bucket.getTime()) + " " + bucket.getValues());
    });
  }

  /** Prints the tasks of the current level and below; notes in found the first of each kind of task the steps act on. */
  private static Task printTasks(TreeModel model, String indent, Map<String, Task> found)
  {
    // Holds the last task of this level once the loop ends; it stays null for an empty level, so
    // the caller notes no subtask.
    Task task = null;
    for (int i = 0; i < model.getRowCount(); i++)
    {
      // Making row i current is what lets getTask and getRowData read that row.
      model.setRowIndex(i);
      task = ((TaskIndex)model).getTask();
      // An empty indent marks the top level, so "top" becomes the first top-level task.
      if (indent.isEmpty())
        found.putIfAbsent("top", task);
      List<SplitTask> splits = task.getSplitTasks();
      if (!splits.isEmpty())
        found.putIfAbsent("split", task);
      System.out.println(indent + task.getTaskId() + " " + ((JUCtrlHierNodeBinding)model.getRowData()).getAttribute("TaskName") +
                         " " + times(task.getStartTime(), task.getEndTime()) + " " +
                         ((JUCtrlHierNodeBinding)model.getRowData()).getAttribute("PercentComplete") + "%");
      for (SplitTask split : splits)
        System.out.println(indent + "  split " + split.getSplitId() + " " + times(split.getStartTime(), split.getEndTime()));
      for (RecurringTask occurrence : task.getRecurringTasks())
        System.out.println(indent + "  occurrence " + occurrence.getRecurringTaskId() + " " +
                           times(occurrence.getStartTime(), occurrence.getEndTime()));
      // Entering descends into the row's children; exiting afterwards restores this level, so the
      // next setRowIndex still addresses this level's rows.
      if (model.isContainer())
      {
        model.enterContainer();
        Task last = printTasks(model, indent + "  ", found);
        model.exitContainer();
        // Because of putIfAbsent, "subtask" becomes the last task of the first non-empty child
        // level met in walk order.
        if (last != null)
          found.putIfAbsent("subtask", last);
      }
    }
    return task;
  }

  /**
   * Walks the resource tree depth-first, printing each resource and then handing it with its
   * indent to body, before descending into its subresources.
   */
  private static void forEachResource(TreeModel model, String indent, java.util.function.BiConsumer<BaseResource, String> body)
  {
    for (int i = 0; i < model.getRowCount(); i++)
    {
      model.setRowIndex(i);
      // The resource comes from the row that setRowIndex made current.
      BaseResource resource = ((ResourceIndex)model).getResource();
      System.out.println(indent + resource.getResourceId() + " " +
                         ((JUCtrlHierNodeBinding)model.getRowData()).getAttribute("ResourceName"));
      body.accept(resource, indent);
      if (model.isContainer())
      {
        model.enterContainer();
        forEachResource(model, indent + "  ", body);
        model.exitContainer();
      }
    }
  }

  /** Drags the start (type 1) or the end (type 2) of the task by the given hours. */
  private static void drag(TreeModel model, UIGantt gantt, int type, Task task, String what, int hours)
  {
    // Any type other than 1 is treated as the end.
    String side = type == 1 ? "start" : "end";
    // Null when there is no task or when the chosen side has no time; either case only prints a
    // notice.
    Date from = task == null ? null : type == 1 ? task.getStartTime() : task.getEndTime();
    if (from == null)
    {
      System.out.println("== no " + what + " whose " + side + " can be dragged");
      return;
    }
    // 3600000L milliseconds is one hour, and the long literal keeps the product in long
    // arithmetic: 24 hours adds 86,400,000 ms.
    Date to = new Date(from.getTime() + hours * 3600000L);
    System.out.println("== drag the " + side + " of " + what + " " + task.getTaskId() + " to " + s_format.format(to));
    // Only the dragged side's date is set, and the percentage is 0.
    edit(model, gantt, type, task.getTaskId(), type == 1 ? to : null, type == 1 ? null : to, 0);
  }

  /** The key path of the task with the given id; empty when the rows hold no such task. */
  private static List<?> keyPath(TreeModel model, String taskId)
  {
    // getKeys returns a map from id to key path; this reads the entry for the single requested id.
    return (List<?>)((TaskKey)model).getKeys(List.of(taskId)).get(taskId);
  }

  /** A gantt edit of the rows of the given tasks, as the gantt component sends it. */
  private static void edit(TreeModel model, UIGantt gantt, int type, String taskId, Date start, Date end, int percent)
  {
    // The row key set holds just the one key path, as the component would send it for a single
    // task.
    RowKeySetImpl rows = new RowKeySetImpl();
    rows.add(keyPath(model, taskId));
    // The event goes straight to the model instead of through the component: source, type, rows,
    // task id, the new start and end, and the percentage.
    processDataChanged(model, new oracle.adf.view.faces.bi.event.DataChangeEvent(
      gantt, type, rows, taskId, null, null, start, end, null, percent));
  }

  /**
   * The cast only succeeds on the project gantt's model, the only model that gantt() passes here.
   */
  private static void processDataChanged(TreeModel model, oracle.adf.view.faces.bi.event.DataChangeEvent event)
  {
    ((FacesGanttBinding.ProjectGanttModel)model).processDataChanged(event);
  }

  private static void gauge(Page page) throws Exception
  {
    // Built with push enabled, so the transform definition is created with push turned on.
    FacesGaugeBinding gauge = page.gauge("gauge", true);
    System.out.println("== gauge");
    System.out.println("top label " + gauge.getTopLabel() + ", bottom label " + gauge.getBottomLabel());
    System.out.println("data items " + gauge.getDataItems() + ", updateable " + gauge.getUpdateableAttributes());
    // Prints the label from the binding beside the one from its model info provider, for each
    // layer.
    for (String layer : List.of("Region", "Quarter"))
      System.out.println("label of " + layer + ": " + gauge.getAttribute(layer, "label") +
                         ", from the model info provider: " + gauge.getModelInfoProvider().getAttribute(layer, "label"));
    System.out.println("numbers required: Sales " + gauge.isNumericDataTypeRequired("Sales") + ", Region " +
                       gauge.isNumericDataTypeRequired("Region"));
    ActiveGaugeDataModel model = (ActiveGaugeDataModel)gauge.get("gaugeModel");
    // Copying into a TreeMap sorts the specification by key, which needs keys that compare with
    // each other.
    System.out.println("data specification " + new java.util.TreeMap<Object, Object>((Map<?, ?>)model.getDataSpecification()));

    AsyncFetchObject constraint = new AsyncFetchObject(0, 0, 4, 2);
    AsyncFetcher fetcher = gauge.getAsyncFetcher(constraint);
    // A null fetcher counts as already fetched; the data access is then read straight from the
    // model.
    System.out.println("fetched before: " + (fetcher == null || fetcher.isFetched(gauge, constraint)));
    System.out.println("data access:" + System.lineSeparator() + (fetcher == null ? model.getDataAccess()
                       : fetcher.fetch(gauge, constraint, fetcher.getFetchContext(gauge, constraint))));
    System.out.println("fetched after: " + (fetcher == null || fetcher.isFetched(gauge, constraint)));

    // All rows in the sales iterator's range; the QDR and update steps below need at least two
    // rows and one row.
    Row[] sales = gauge.getIteratorBinding().getAllRowsInRange();
    CubicModelInfoProvider info = gauge.getCubicModelInfoProvider();
    if (sales.length < 2)
      System.out.println("fewer than two rows: no QDRs");
    else
    {
      // Each key path holds a single row key.
      Object[][] rows = { { sales[0].getKey() }, { sales[1].getKey() } };
      // Both key paths get the first row's members, so the two printed QDRs are built from the
      // same members.
      Map<String, Object> members = Page.map("Region", (String)sales[0].getAttribute("Region"),
                                             "Quarter", (String)sales[0].getAttribute("Quarter"));
      info.keyPathInserted(rows[0], members);
      info.keyPathInserted(rows[1], members);
      System.out.println("QDRs of rows " + rows[0][0] + " and " + rows[1][0] + " with the members of the first: " +
                         gauge.getQDR(rows[0]) + " " + gauge.getQDR(rows[1]));
    }

    System.out.println("== active data (" + model.getActiveDataPolicy() + ")");
    model.startActiveData(null, 0, listener());
    // With no rows there is no key to update; otherwise Sales of the first row becomes 1300.75,
    // with its formatted text, under event id 7.
    if (sales.length == 0)
      System.out.println("no row to update");
    else
      page.getBindingContainer().getDataControl().push(new DataChangeEvent(page, 7, List.of(new DataChangeEntry(
        DataChangeEntry.DataChangeType.UPDATE, new Object[] { sales[0].getKey() }, null, new String[] { "Sales" },
        new Object[] { new java.math.BigDecimal("1300.75") }, new Object[] { "1,300.75" }))));
  }

  private static void map(Page page)
  {
    // The point theme places cities by latitude and longitude and groups them by Region.
    FacesGeoMapBinding map = page.map("map", Page.citiesByLatLong());
    ActiveGeoMapDataModel model = map.getDataModel();
    // Each attribute is read with a null second argument.
    System.out.println("== map point theme, category " + model.getAttribute("cat", null) + ", data " +
                       model.getAttribute("pt_data_value", null) + " labelled " + model.getAttribute("pt_data_value_label", null));
    List<NodeGeoRowObject> points = model.getArrayList();
    for (NodeGeoRowObject point : points)
      System.out.println(describe(point));

    if (points.size() < 2)
      System.out.println("fewer than two points: no click or selection");
    else
    {
      // Uses the second and last points' client keys; the guard above ensures that both exist.
      String second = points.get(1).getClientKey(), last = points.get(points.size() - 1).getClientKey();
      // The click should leave the second point's row selected, and the next line prints that row
      // and its key.
      model.processClickAction(new MapClickActionEvent(map, second));
      System.out.println("== clicked " + second + ": selected row " + model.getSelectedRow().iterator().next() +
                         ", its key " + model.getKey(second));
      // The selection carries a null content and then the last point; the selected row is printed
      // afterwards.
      model.processSelection(new MapSelectionEvent(map, List.of(new DataContent(null), new DataContent(last))));
      System.out.println("== selected " + last + ": selected row " + model.getSelectedRow().iterator().next());
    }

    // A null fetcher is printed as immediate rendering.
    AsyncFetcher fetcher = map.getAsyncFetcher(null);
    System.out.println("async fetch: " + (fetcher == null ? "immediate rendering" : "fetched " + fetcher.isFetched(map, null)));

    System.out.println("== active data (" + model.getActiveDataPolicy() + ")");
    model.startActiveData(null, 0, listener());
    if (points.isEmpty())
      System.out.println("no point to update");
    else
      page.getBindingContainer().getDataControl().push(new DataChangeEvent(page, 3, List.of(new DataChangeEntry(
        DataChangeEntry.DataChangeType.UPDATE, new Object[] { model.getKey(points.get(points.size() / 2).getClientKey()) },
        null, new String[] { "Sales" }, new Object[] { new java.math.BigDecimal("2200000.25") },
        new Object[] { "2,200,000.25" }))));
  }

  private static String describe(NodeGeoRowObject point)
  {
    return point.getClientKey() + " " + point.getGeoObject() + " " + Arrays.toString(point.getDataLabels()) + " " +
           Arrays.toString(point.getDataValues()) + " " + point.getCategory();
  }

  private static ActiveDataListener listener()
  {
    return event -> {
      System.out.println("active data update " + event.getEventId());
      for (ActiveDataEntry entry : event.getChangeList())
      {
        StringBuilder values = new StringBuilder();
        // Entries without attribute names, such as a REFRESH, print only their change type and key
        // path.
        for (String name : entry.getAttributeNames() == null ? new String[0] : entry.getAttributeNames())
          values.append(' ').append(name).append('=').append(entry.getAttributeValue(name))
                .append(" (").append(entry.getAttributeValue(name).getClass().getSimpleName()).append(')');
        System.out.println("  " + entry.getChangeType() + " " + Arrays.toString(entry.getKeyPath()) + values);
      }
    };
  }

  /**
   * A missing start or end prints as "-".
   */
  private static String times(Date start, Date end)
  {
    return (start == null ? "-" : s_format.format(start)) + ".." + (end == null ? "-" : s_format.format(end));
  }

  /**
   * Month-day hour:minute in the default time zone; one formatter is shared by every printed time.
   */
  private static final SimpleDateFormat s_format = new SimpleDateFormat("MM-dd HH:mm");
}
