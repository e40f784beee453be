/*
 * Supplies the tree models a gantt component renders, built on a hierarchical control binding and
 * its view object. The binding creates a project, scheduling or resource utilization model when
 * internalGet asks for one and caches it in m_model until a data release, or a request for another
 * kind, replaces it. Each model hands row position and navigation to a RowDataManager and wraps
 * node bindings in task, resource or time bucket objects. Drag and progress edits are written back
 * through setNodeAttributeDate, which converts each date to its attribute's Java type. Primary key
 * updates are passed on as row key change events.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.view.faces.bi.component.gantt.TaskbarFormat;
import oracle.adf.view.faces.bi.component.gantt.TaskbarFormatManager;
import oracle.adf.view.faces.bi.component.gantt.UIGantt;
import oracle.adf.view.faces.bi.model.BaseResource;
import oracle.adf.view.faces.bi.model.RecurringTask;
import oracle.adf.view.faces.bi.model.Resource;
import oracle.adf.view.faces.bi.model.ResourceIndex;
import oracle.adf.view.faces.bi.model.SplitTask;
import oracle.adf.view.faces.bi.model.Task;
import oracle.adf.view.faces.bi.model.TaskIndex;
import oracle.adf.view.faces.bi.model.TaskKey;
import oracle.adf.view.faces.bi.model.TimeBucket;
import oracle.adf.view.faces.bi.model.TimeBucketIndex;
import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adf.view.rich.event.ActiveDataListener;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.model.dvt.binding.gantt.GanttBinding;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.adfinternal.view.faces.dvt.model.binding.common.ActiveBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.common.ActiveBindingActiveDataModelImpl;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.adfinternal.view.faces.model.binding.FacesCtrlActiveBinding;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.binding.DataChangeListener;
import oracle.binding.DataExceptionEvent;
import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.SortCriteria;
import oracle.jbo.SortCriteriaImpl;
import oracle.jbo.server.Association;
import oracle.jbo.server.AssociationDefImpl;
import oracle.jbo.server.AssociationEnd;
import oracle.jbo.server.AttributeDefImpl;
import oracle.jbo.server.ViewAttributeDefImpl;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.uicli.binding.JUControlBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

import org.apache.myfaces.trinidad.context.RequestContext;
import org.apache.myfaces.trinidad.model.LocalRowKeyIndex;
import org.apache.myfaces.trinidad.model.RowKeyChangeEvent;
import org.apache.myfaces.trinidad.model.RowKeyChangeListener;
import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidad.model.SortCriterion;
import org.apache.myfaces.trinidad.model.TreeModel;
import org.apache.myfaces.trinidad.util.CollectionUtils;
import org.apache.myfaces.trinidad.util.ComponentUtils;
import org.apache.myfaces.trinidadinternal.convert.GenericConverterFactory;
import org.apache.myfaces.trinidadinternal.convert.TypeConversionException;

/**
 * Binding class providing data for the new gantt.
 */
public final class FacesGanttBinding extends GanttBinding
  implements ActiveBinding, FacesCtrlActiveBinding
{
  public FacesGanttBinding(
    Object         control,
    JUIteratorBinding  iterBinding,
    String[]           attrNames,
    JUCtrlHierTypeBinding[] typeBindings
    )
  {
    super( control, iterBinding, attrNames, typeBindings);
  }

  /**
   * Factory hook the base hierarchy uses for every node it builds, so each node is a
   * FacesGanttHierNodeBinding tied back to this binding. addRowKeyChangeListener and
   * removeRowKeyChangeListener cast the root node to that class, so returning another node type
   * here would make those casts fail.
   */
  protected JUCtrlHierNodeBinding createNodeBinding(
    JUCtrlHierNodeBinding parent,
    JUIteratorBinding         iterBinding,
    JUCtrlHierTypeBinding     typeBinding,
    Row                       row,
    boolean                   expandable
    )
  {
    return new FacesGanttHierNodeBinding(
      this,
      parent,
      iterBinding,
      typeBinding,
      row,
      expandable
      );
  }

  /**
   * Only delegates; the node positioning is done entirely by the base class, and this override
   * adds no gantt-specific handling of the key path or range index.
   */
  public JUCtrlHierNodeBinding bringNodeToRangeKeyPath(List<Key> keyPath, int rangeIndex)
  {
    return super.bringNodeToRangeKeyPath(keyPath, rangeIndex);
  }

  /**
   * Reads the view-scope flag that marks the root query as already rewritten and re-executed; a
   * missing entry counts as false. getRootNodeBinding checks it so that an executed view object is
   * filtered and re-queried once per view scope rather than on every call.
   */
  private boolean isQueryModified()
  {
    Boolean _modified = (Boolean)ADFContext.getCurrent().getViewScope().get("queryModified");
    if (_modified != null)
      return _modified.booleanValue();
    return false;
  }

  /**
   * Nothing in this class clears the flag, so once set it holds for the rest of the view scope.
   * getKeys also sets it after restoring a where clause, which stops the next getRootNodeBinding
   * call from running the query again.
   */
  private void setQueryModified()
  {
    ADFContext.getCurrent().getViewScope().put("queryModified", Boolean.TRUE);
  }

  /**
   * Override to filter the root rows shown for self-referencing gantt models.
   */
  @Override
  public JUCtrlHierNodeBinding getRootNodeBinding()
  {
    // The filter applies only when a view object and a cached model exist, the model is
    // self-referencing, and either the query has not run yet or the view-scope flag is unset.
    // Otherwise the base root binding comes back with the view object left as it is.
    ViewObjectImpl _vo = (ViewObjectImpl)getViewObject();
    if (_vo != null && 
        m_model != null && 
        m_model.isSelfReferencing() &&
        (!_vo.isExecuted() || !isQueryModified()))
    {
      // only show the top level rows: those whose parent key attributes are null
      _vo.getWhereClause();
      // The child accessor names a view link accessor attribute. Its association's destination end
      // holds the child-side key attributes, which are the columns that point at a parent row. If
      // the attribute is missing, is not a view attribute, or has no view link, the where clause
      // is left unchanged.
      AttributeDef _def = _vo.findAttributeDef(m_model.getChildAccessor());
      if (_def != null && _def instanceof ViewAttributeDefImpl)
      {
        ViewAttributeDefImpl _impl = (ViewAttributeDefImpl)_def;
        AssociationDefImpl _link = _impl.getViewLinkAccessorDef();
        if (_link != null)
        {
          Association _association = _link.getAssociation();
          AssociationEnd _end = _association.getDestinationEnd();
          StringBuffer _buf = new StringBuffer();
          AttributeDefImpl[] _attrs = _end.getAttributeDefImpls();
          // Joins one null test per destination attribute with "and". Two attributes with query
          // columns PARENT_ID and PARENT_ORG give "PARENT_ID is null and PARENT_ORG is null",
          // which keeps only rows that have no parent.
          for (int i = 0; i < _attrs.length; i++)
          {
            if (i > 0)
              _buf.append(" and ");
            String _col = _attrs[i].getColumnNameForQuery();
            _buf.append(_col);
            _buf.append(" is null");
          }
          // The clause set here takes the place of the view object's where clause, so any other
          // condition it held is no longer applied while the gantt shows root rows.
          _vo.setWhereClause(_buf.toString());
          // Only an executed view object is re-queried here. An unexecuted one picks up the clause
          // when it first runs, and because the flag stays unset, the next call rebuilds the same
          // clause. The flag is set before executeQuery so that the re-query is already recorded.
          if (_vo.isExecuted())
          {
            setQueryModified();
            _vo.executeQuery();
          }
        }
      }
      
      return super.getRootNodeBinding();
    }
    return super.getRootNodeBinding();
  }

  /**
   * Clearing m_model makes the next model getter build a new model with a new RowDataManager.
   * Listeners and active-data state held by the old model instance stay with that instance.
   * m_model is dropped before the base release runs.
   */
  @Override
  public void release(int flags)
  {
    // on a data release drop the gantt model so it gets rebuilt
    if ((flags & 2) > 0)
      m_model = null;
    super.release(flags);
  }

  /**
   * Passes the node release on to the current model's RowDataManager. It does nothing when no
   * model has been built yet, for example right after a data release.
   */
  void notifyNodeRelease()
  {
    if (m_model != null)
      m_model.notifyNodeRelease();
  }
  
  /**
   * Maps the property names used in expressions to this binding's models and helpers; any other
   * key goes to the base binding. Each of the three model keys replaces the cached model when it
   * holds another kind, so reading "projectGanttModel" and then "schedulingGanttModel" leaves only
   * the scheduling model cached.
   */
  @Override
  protected Object internalGet(String key)
  {
    if ("projectGanttModel".equals(key))
      return getProjectGanttModel();
    if ("schedulingGanttModel".equals(key))
      return getSchedulingGanttModel();
    if ("resourceUtilizationGanttModel".equals(key))
      return getResourceUtilizationGanttModel();
    if ("resourceUtilizationGanttTaskbarFormatManager".equals(key))
      return getTaskbarFormatManager();
    if ("metrics".equals(key))
      return getMetrics();
    return super.internalGet(key);
  }

  /**
   * Copies the metric names of the "TimeBuckets" node definition into an array, keeping their
   * order, and returns null when the definition lists none. A "TimeBuckets" definition must be
   * present in m_map.
   */
  private String[] getMetrics()
  {
    NodeDefinition _defn = m_map.get("TimeBuckets");
    List<String> _metrics = _defn.getMetrics();
    if (_metrics == null)
      return null;
    String[] _results = new String[_metrics.size()];
    for (int i = 0; i < _metrics.size(); i++)
      _results[i] = _metrics.get(i);
    return _results;
  }
  
  /**
   * Picks a style name by position, wrapping around the twelve entries of s_types. Index 13 gives
   * 13 % 12 = 1, which is "rug-brickred". A null label is replaced by the index as text, so that
   * call would be labelled "13".
   */
  private TaskbarFormat getDefaultFormat(
    String label,
    int    index
    )
  {
    String _type = s_types[index%s_types.length];
    if (label == null)
      label = String.valueOf(index);
    return TaskbarFormat.getInstance(label, _type);
  }

  /**
   * Builds a new manager on every call and registers one default format per "TimeBuckets" metric,
   * keyed by the metric name. Styles follow metric order, so reordering the metrics changes which
   * style each metric receives. Unlike getMetrics, this method uses the metric list without a null
   * check.
   */
  private TaskbarFormatManager getTaskbarFormatManager()
  {
    TaskbarFormatManager _manager = new TaskbarFormatManager();
    NodeDefinition _defn = m_map.get("TimeBuckets");
    List<String> _metrics = _defn.getMetrics();
    for (int i = 0; i < _metrics.size(); i++)
    {
      TaskbarFormat _format = getDefaultFormat(_metrics.get(i), i);
      _manager.registerTaskbarFormat(_metrics.get(i), _format);
    }
    return _manager;
  }

  /**
   * Keeps the cached model when it is already a ProjectGanttModel and otherwise replaces it with a
   * new one. The scheduling and resource utilization getters below follow the same rule, so all
   * three getters share the single m_model slot.
   */
  public TreeModel getProjectGanttModel()
  {
    if (m_model == null || 
        !(m_model instanceof ProjectGanttModel))
    {
      m_model = new ProjectGanttModel();
    }
    return m_model;
  }

  public TreeModel getSchedulingGanttModel()
  {
    if (m_model == null ||
        !(m_model instanceof SchedulingGanttModel))
    {
      m_model = new SchedulingGanttModel();
    }
    return m_model;
  }

  public TreeModel getResourceUtilizationGanttModel()
  {
    if (m_model == null ||
        !(m_model instanceof ResourceUtilizationGanttModel))
    {
      m_model = new ResourceUtilizationGanttModel();
    }
    return m_model;
  }
  
  /**
   * Public delegate to the base root lookup. removeRowKeyChangeListener reaches the root node
   * through it rather than through getRootNodeBinding.
   */
  @Override
  public JUCtrlHierNodeBinding internalGetRootNodeBinding ()
  {
    return super.internalGetRootNodeBinding();
  }
  
  // Turns the path into a list of keys in reverse order
  public List<Key> processModelPath (Object[] path)
  {
    // The path is reversed and each element becomes a Key. null becomes a single-null Key, an
    // array supplies the key values, a Key is kept, and any other value becomes a single-value
    // Key. {"A", new Object[]{1, 2}, null} becomes [Key(null), Key(1, 2), Key("A")]. The insert
    // index path.length-1-i always equals the list size, so each add appends. A null or empty path
    // returns null, not an empty list.
    List<Key> rowKey = new ArrayList<>();
    
    if (path == null || path.length == 0)
    {
      return null;
    }
      
    for (int i=path.length-1; i>=0; i--)
    {
      if (path[i] == null)
      {
        rowKey.add(path.length-1-i, new Key(new Object[]{null}));
      }
      else if (path[i].getClass().isArray())
      {
        rowKey.add(path.length-1-i, new Key((Object[])path[i]));
      }
      else if (path[i] instanceof Key)
      {
        rowKey.add(path.length-1-i, (Key)path[i]);
      }
      else
      {
        rowKey.add(path.length-1-i, new Key(new Object[]{path[i]}));
      }
    }
    return rowKey;
  }
  
  @Override
  // Make this API accessible
  public void stopEvents()
  {
    super.stopEvents();
  }
  
  @Override
  // Make this API accessible
  public int startEvents(int fromIndex)
  {
    return super.startEvents(fromIndex);
  }
  
  @Override
  // Make this API accessible
  public int getLastEventId()
  {
    return super.getLastEventId();
  }
  
  /**
   * Each data change becomes one REFRESH entry that carries no key path or attributes, so
   * listeners get a prompt to reload instead of per-row changes. The event id is the model's
   * current change count. A null data change gives a null event, and the model must not be null
   * whenever the change is not null.
   */
  @Override
  public ActiveDataUpdateEvent createActiveDataUpdateEvent(
    DataChangeEvent   dataChangeEvent,
    ActiveDataModel   model)
  {
    ActiveDataUpdateEvent activeDataUpdateEvent = null;
    if (dataChangeEvent != null)
    {
      ActiveDataEntry entry = new GanttActiveDataEntry();
      List<ActiveDataEntry> updateList = 
        Collections.singletonList(entry);
      activeDataUpdateEvent = 
        new GanttActiveDataUpdateEvent(model,
              model.getCurrentChangeCount(),
              updateList);
    }
    return activeDataUpdateEvent;
  }
    
  /**
   * Lets the active-data framework put back a model, for example one restored after the binding
   * was released. Only GanttModel instances are accepted; anything else is rejected before m_model
   * changes.
   */
  public void setActiveDataModel (AdfActiveDataModel model)
  {
    if(model instanceof GanttModel)
      m_model = (GanttModel)model;
    else
    {
      throw new IllegalArgumentException("model must be an instanceof GanttModel");
    }
  }
  /**
   * Change entry that carries no data. Every accessor returns null and the change type is REFRESH,
   * which is all createActiveDataUpdateEvent needs to request a full reload.
   */
  class GanttActiveDataEntry extends ActiveDataEntry
  {
    public GanttActiveDataEntry ()
    {
    }

    public ChangeType getChangeType()
    {
      return ActiveDataEntry.ChangeType.REFRESH;
    }

    public String[] getAttributeNames()
    {
      return null;
    }

    public Object[] getKeyPath()
    {
      return null;
    }

    public Object[] getInsertKeyPath()
    {
      return null;
    }

    public Object getAttributeValue(String name)
    {
      return null;
    }

    public Object getFormattedAttributeValue(String name)
    {
      return null;
    }
  }
  
  class GanttActiveDataUpdateEvent
        extends ActiveDataUpdateEvent
  {
    /**
     * Holds the change list and event id exactly as passed in; the list is kept by reference.
     */
    public GanttActiveDataUpdateEvent(Object source, 
                                 int eventId,
                                 List<ActiveDataEntry> changeList)
    {
      super(source);
      _changeList = changeList;
      _eventId = eventId;
    }

    public List<ActiveDataEntry> getChangeList()
    {
      return _changeList;
    }
    
    /**
     * Returns the event id given when this event was created.
     * 
     * @return int event ID
     */
     public int getEventId()
     {
       return _eventId;
     }
    
     /**
     * Returns the current time.
     * 
     * @return long current time in milliseconds
     */
     public long getEventTime()
     {
       // The time is taken at each call, not when the event was built, so two reads of the same
       // event can differ.
       return System.currentTimeMillis();
     }    
    
    public String toString()
    {
      return super.toString()+" eventId:"+_eventId+" changeList:"+_changeList;
    }

    private static final long serialVersionUID = 1L;
    private final List<ActiveDataEntry> _changeList;
    private final int _eventId;    
  }
  
  // ProjectGanttModel, ResourceGanttModel, SchedulingGanttModel and ResourceUtilizationGanttModel
  // all derive from this class so they can be polymorphic when the binding updates them.
  abstract class GanttModel extends TreeModel
                            implements AdfActiveDataModel,
                                       DataChangeListener
  {
    /**
     * _binding must be assigned before the RowDataManager is built. getChildAccessor and
     * isMultipleAccessors are subclass methods that read node definitions through _binding.m_map.
     * They run during this constructor, before any subclass field is set, so their implementations
     * may rely only on the outer binding's state.
     */
    public GanttModel()
    {
      _binding = FacesGanttBinding.this;
      _mgr = new RowDataManager(_binding, getChildAccessor(), isMultipleAccessors());

      // The value "off", in any letter case, of this system property turns row key change support
      // off. A missing property or any other value leaves it on. The primary key listener is built
      // either way, and addRowKeyChangeListener checks the flag.
      Properties props = System.getProperties();
      String pkChangeNotify = (String)props.get(_SUPPORT_PK_CHANGE_NOTIFY);
      if ("off".equalsIgnoreCase(pkChangeNotify))
      {
        _supportPKChangeNotify = false;
      }
      _pkChangeListener = new ModelDataChangeListener(this);
    }

    public GanttBinding getHierBinding()
    {
      return _binding;
    }

    void notifyNodeRelease()
    {
      _mgr.notifyNodeRelease();
    }
    
    /**
     * The depth comes from the base getDepth, not this class's override that skips accessor keys.
     * The loop then walks up one container at a time and fills the array from the end. If the
     * depth of [k1, k2, k3] is 2, keys[1] becomes [k1, k2] and keys[0] becomes [k1]. A null key or
     * a depth of zero or less gives an empty list.
     */
    @Override
    public List<Object> getAllAncestorContainerRowKeys(Object childRowKey)
    {
      if (childRowKey == null)
      {
       return Collections.emptyList();
      }
     
      int size =  getDepthInternal(childRowKey);
        
        
      if(size <= 0)
      {
        return Collections.emptyList();
      }
      // prepare an array for all of the keys.
      Object []keys = new Object[size];
      // Start from the end and work back to the beginning since we get the keys
      // from child to the root.
      for(int i = size -1; i >= 0; i--)
      {
        childRowKey = this.getContainerRowKey(childRowKey);
        assert(childRowKey != null);
        keys[i] = childRowKey;
      }
      return Collections.unmodifiableList(Arrays.asList(keys));
    }

    protected abstract String getChildAccessor();

    /**
     * A property the binding cannot find counts as not sortable. For a known attribute, the answer
     * comes from the iterator binding.
     */
    public boolean isSortable(String property)
    {
      AttributeDef def = getHierBinding().findAttributeDef(property);
      if (def == null)
        return false;
      return getHierBinding().getDCIteratorBinding().isAttributeSortable(def);
    }

    /**
     * Null or empty criteria do nothing, which leaves any existing sort in place. Criteria equal
     * to the current ones skip the re-query. One unknown property ends the call with nothing
     * applied. The ascending flag is inverted because SortCriteriaImpl takes a descending flag:
     * ("Start", ascending) becomes SortCriteriaImpl("Start", false). After applying, the query
     * runs and the whole binding container refreshes.
     */
    public void setSortCriteria(List<SortCriterion> criteria)
    {
      if (criteria != null && !criteria.isEmpty())
      {
        List cur = getSortCriteria();
        if (cur.equals(criteria))
          return;

        int sz = criteria.size();
        SortCriteria[] sort = new SortCriteria[sz];

        for (int i = 0; i < sz; ++i)
        {
          SortCriterion criterion = criteria.get(i);

          String property = criterion.getProperty();
          // skip sorting when the attribute is unknown
          Object def = getHierBinding().findAttributeDef(property);
          if (def == null)
            return;

          sort[i] = new SortCriteriaImpl(property, !criterion.isAscending());
        }
        DCIteratorBinding iterBinding =
          getHierBinding().getIteratorBinding();
        iterBinding.applySortCriteria(sort);
        // get new data
        iterBinding.executeQuery();
        // refresh the control
        getHierBinding().getBindingContainer().refreshControl();
      }
    }

    /**
     * Builds the reverse of setSortCriteria, turning each descending flag back into an ascending
     * one. No sort criteria give an empty list, and the list returned cannot be modified.
     */
    public List<SortCriterion> getSortCriteria()
    {
      SortCriteria[] sort = getHierBinding().getIteratorBinding().getSortCriteria();
      if ((sort == null) || (sort.length == 0))
        return Collections.emptyList();

      SortCriterion[] cr = new SortCriterion[sort.length];
      for (int i=0; i < sort.length ; i++)
      {
        SortCriteria sc = sort[i];
        cr[i] = new SortCriterion (sc.getAttributeName(),
                                   !sc.isDescending());
      }
      if (cr != null)
        return Collections.unmodifiableList(Arrays.asList(cr));

      return Collections.emptyList();
    }

    /**
     * Sorts the children of one row using the top-level criteria. The children's iterator belongs
     * to the intermediate row, while property names are checked against the row passed in.
     * Criteria equal to that iterator's current ones stop early, and one unknown property abandons
     * the whole sort.
     */
    private void _setSortCriteria(JUCtrlHierNodeBinding row,
                                  List<SortCriterion>  criteria)
    {
      if (criteria != null && !criteria.isEmpty())
      {
        // need to go through the accessors
        // to delegate the sort criteria properly.
        JUCtrlHierNodeBinding intermediateRow =
          getIntermediateRow(row);

        List cur = _getSortCriteria(intermediateRow);
        if (cur.equals(criteria))
          return;

        DCIteratorBinding iterBinding =
            intermediateRow.getChildIteratorBinding();

        int sz = criteria.size();
        SortCriteria[] sort = new SortCriteria[sz];

        for (int i = 0; i < sz; ++i)
        {
          SortCriterion criterion = criteria.get(i);

          String property = criterion.getProperty();
          // skip sorting when the attribute is unknown
          Object def = row.findAttributeDef(property);
          if (def == null)
            return;

          sort[i] = new SortCriteriaImpl(property, !criterion.isAscending());
        }

        // The children are read before the sort is applied and the query runs. Afterwards the
        // child node bindings are updated from the iterator's re-sorted rows in range.
        intermediateRow.getChildren();
        iterBinding.applySortCriteria(sort);
        iterBinding.executeQuery();
        // update the children of the table model if needed
        intermediateRow.myUpdateValuesFromRows(iterBinding.getAllRowsInRange(), true);
      }
    }

    private List<SortCriterion> _getSortCriteria(JUCtrlHierNodeBinding row)
    {
      DCIteratorBinding iterBinding = row.getChildIteratorBinding();
      SortCriteria[] sort =
        iterBinding.getSortCriteria();

      if (sort == null || sort.length == 0)
        return Collections.emptyList();

      SortCriterion[] cr = new SortCriterion[sort.length];
      for (int i = 0; i < sort.length; ++i)
      {
        SortCriteria sc = sort[i];
        cr[i] = new SortCriterion(sc.getAttributeName(), !sc.isDescending());
      }
      return Collections.unmodifiableList(Arrays.asList(cr));
    }

    /**
     * With at most one accessor on the root type, the row passed in is itself the parent of the
     * children. With several, the index of the child accessor in the root type's accessor names is
     * used as a child index. For ["Deps", "SubTasks", "Splits"] and child accessor "SubTasks",
     * that is row.getChildren().get(1). If no name matches, the row comes back unchanged.
     */
    private JUCtrlHierNodeBinding getIntermediateRow(JUCtrlHierNodeBinding row)
    {
      String[] accnames = _binding.getRootNodeBinding().getHierTypeBinding().getAccessorNames();
      // assume for now that only uniform hierarchies are supported. i.e.,
      // the accessors beyond the root level are all the same.
      // if we have only one accessor, then we are just dealing with the
      // actual child rows (uniform hierarchy)
      if (accnames == null || accnames.length <= 1)
        return row;

      String childAccessor = getChildAccessor();
      for (int i = 0; i < accnames.length; i++)
      {
        // look in all of the accesors for the current one
        if (accnames[i].equals(childAccessor))
        {
          // now find the child row that has children
          ArrayList list = row.getChildren();

          // assume index for parent row
          row = (JUCtrlHierNodeBinding)list.get(i);
          break;
        }
      }
      return row;
    }

    /**
     * Runs only when the model has a current row key, and pushes the top-level sort down to that
     * row's children. enterContainer calls it before descending so the children come back already
     * sorted.
     */
    private void _applySortCriteria()
    {
      Object rowKey = getRowKey();
      if (rowKey != null)
      {
        JUCtrlHierNodeBinding row = (JUCtrlHierNodeBinding)_mgr.getRowData();
        List<SortCriterion> top = getSortCriteria();
        _setSortCriteria(row, top);
      }
    }

    /**
     * Row data, count, index and availability all come from the RowDataManager, which holds the
     * model's current position. setRowKey and setRowIndex move that position for every later call.
     */
    public Object getRowData()
    {
      return _mgr.getRowData();
    }

    protected abstract boolean isSelfReferencing();

    public int getRowCount()
    {
      return _mgr.getRowCount();
    }

    public int getRowIndex()
    {
      return _mgr.getRowIndex();
    }

    public void setRowIndex(int index)
    {
      _mgr.setRowIndex(index);
    }

    public boolean isRowAvailable()
    {
      return _mgr.isRowAvailable();
    }

    public Object getWrappedData()
    {
      return _binding;
    }

    public void setWrappedData(Object data)
    {
      throw new UnsupportedOperationException();
    }

    public Object getRowKey()
    {
      return _mgr.getRowKey();
    }

    public void setRowKey(Object rowKey)
    {
      // typecast is not nice but we have to
      // keep the signature the same for Trinidad
      _mgr.setRowKey((List)rowKey);
    }

    /**
     * The container key drops the last element: [k1, k2, k3] gives [k1, k2]. A one-element key or
     * null gives null, so root rows have no container. Because the result is a list, it can be
     * passed straight back to setRowKey.
     */
    public Object getContainerRowKey(Object childKey )
    {
      // the container row key is the path without its last element
      List<Key> path = (List<Key>)childKey;
      if (path != null)
      {
        int sz = path.size();
        if (sz > 1)
          return CollectionUtils.newSerializableList(path.subList(0, sz - 1));
      }
      return null;
    }
    
    /**
     * Reaches the base depth computation, skipping this class's accessor-aware override;
     * getAllAncestorContainerRowKeys relies on that.
     */
    private int getDepthInternal(Object rowKey)
    {
      return super.getDepth(rowKey);
    }

    /**
     * Returns the depth of a node in the model business data hierarchy.
     *
     * @PublicAPI
     *
     * @param rowKey an unique identifier for this row
     * @return 0 if rowKey is a root node, 1 if rowKey is a child of
     * the root node, etc.
     */
    @Override
    public int getDepth(Object rowKey)
    {
      // The first element is never counted. Each later element adds one level unless it is a Key
      // whose first value, as text, equals the child accessor name. With child accessor
      // "SubTasks", [K(1), K("SubTasks"), K(5)] has depth 1, and so does [K(1), K(2)]. Keys that
      // are not lists go to the base depth.
      if (rowKey instanceof List)
      {
        List _list = (List) rowKey;
        int _depth = 0;

        for(int i=1; i < _list.size(); i++)
        {
          // keys naming the child accessor do not add a level
          if(_list.get(i) instanceof Key)
          {
            Key _key = (Key) _list.get(i);
            Object[] _val = _key.getKeyValues();

            if ((_val != null) && (_val.length > 0) && (_val[0] != null) &&
                (getChildAccessor() != null) &&
                (getChildAccessor().equals(_val[0].toString())))
            {
               continue;
            }
          }

          _depth++;
        }

        return _depth;
      }

      return super.getDepth(rowKey);
    }

    /**
     * Fails unless a current row exists and it is a container. The child sort is applied before
     * the manager descends, so the first child access already sees sorted rows.
     */
    public void enterContainer()
    {
      if (!isRowAvailable() || !isContainer())
        throw new IllegalStateException(
          "There is no container available");

      _applySortCriteria();
      _mgr.enterContainer();
    }

    /**
     * Leaving is allowed only when the manager's current parent has a parent of its own. At the
     * top level the parent is the root node, whose parent is null, so the call throws there.
     */
    public void exitContainer()
    {
      JUCtrlHierNodeBinding parent = _mgr.getParent();
      if (parent.getParent() == null)
        throw new IllegalStateException("Not inside a container");
      _mgr.exitContainer();
    }

    @Override
    public boolean isContainer()
    {
      // Without a child accessor no row can have children. Otherwise the current node's own child
      // check decides, and a missing current row counts as not a container. Subclasses put an
      // attribute-driven check in front of this.
      if (getChildAccessor() == null)
        return false;

      JUCtrlHierNodeBinding node = (JUCtrlHierNodeBinding)_mgr.getRowData();

      return (node != null) ? node.hasChildren() : false;
    }

    /**
     * Checks whether all the specified rows from rowIndex to rowIndex +
     * rowsToCheck-1 are available without any further data provider accesses.
     *
     * @PublicAPI
     *
     * @param rowIndex the row index in the current collection
     * @param rowsToCheck the number of rows to check starting from
     * the index
     * @return true if all the specified rows are available locally
     * without any further data provider accesses
     */
    @Override
    public boolean areRowsLocallyAvailable(
      int rowIndex,
      int rowsToCheck)
    {
      // The local-availability questions below go straight to the RowDataManager, which also
      // supplies the caching strategy; the model adds no row cache of its own.
      return _mgr.areRowsLocallyAvailable(rowIndex, rowsToCheck);
    }

    /**
     * Checks whether all the specified rows from the start row to the
     *   start row + rowsToCheck-1 are available without any further data
     *   provider accesses.
     *
     * @PublicAPI
     *
     * @param rowKey the row key for the first element in the current
     *   collection
     * @param rowsToCheck the number of rows to check starting from
     *   rowKey
     * @return true if all the specified rows are available locally
     *   without any further data provider accesses
     */
    @Override
    public boolean areRowsLocallyAvailable(
      Object rowKey,
      int    rowsToCheck)
    {
      return _mgr.areRowsLocallyAvailable(rowKey, rowsToCheck);
    }

    /**
     * Checks whether the specified index is available without any
     * further data provider accesses.
     *
     * @PublicAPI
     *
     * @param rowIndex the row index in the current collection
     * @return true if the row is available locally without any
     *   further data provider accesses
     */
    @Override
    public boolean isRowLocallyAvailable(
      int rowIndex)
    {
      return _mgr.isRowLocallyAvailable(rowIndex);
    }

    /**
     * Checks whether the specified rowKey is available without
     * any further data provider accesses.
     *
     * @PublicAPI
     *
     * @param rowKey the row key for the element in the current
     *   collection
     * @return true if the row is available locally without any
     *   further data provider accesses
     */
    @Override
    public boolean isRowLocallyAvailable(Object rowKey)
    {
      return _mgr.isRowLocallyAvailable(rowKey);
    }

    /**
     * Checks whether the children of the current row are available
     *   without any further data provider accesses.
     *
     * @PublicAPI
     *
     * @return true if all the specified rows are available locally without
     *   any further data provider accesses
     */
    @Override
    public boolean isChildCollectionLocallyAvailable()
    {
      return _mgr.isChildCollectionLocallyAvailable();
    }
 
 
    /**
     * Checks whether the children of the specified index are available
     * without any further data provider accesses.
     *
     * @PublicAPI
     *
     * @param index the row index 
     * @return true if all the specified rows are available locally without
     *   any further data provider accesses
     */
    @Override
    public boolean isChildCollectionLocallyAvailable(int index)
    {
      return _mgr.isChildCollectionLocallyAvailable(index);
    }
    
    
    /**
     * Checks whether the children of the row specified by rowKey are available
     *   without any further data provider accesses.
     *
     * @PublicAPI
     *
     * @param rowKey the row key for the element in the current
     *   collection
     * @return true if all the specified rows are available locally without
     *   any further data provider accesses
     */
    @Override
    public boolean isChildCollectionLocallyAvailable(Object rowKey)
    {
      return _mgr.isChildCollectionLocallyAvailable(rowKey);
    }

    /**
     * Returns the locally caching strategy used by this data model.
     *
     * @PublicAPI
     *
     * @return the locally caching strategy used by this data model. The values
     * can be ALL, FETCHED, REQUEST, NONE.
     */
    @Override
    public LocalRowKeyIndex.LocalCachingStrategy getCachingStrategy()
    {
      return _mgr.getCachingStrategy();
    }

    // whether the rows have more than one child accessor
    protected abstract boolean isMultipleAccessors();

    /**
    * Returns the ActiveDataPolicy which is used to listen to model data changes.
    */
    public ActiveDataModel.ActiveDataPolicy getActiveDataPolicy()
    {
      // Every active-data call goes to one ActiveBindingActiveDataModelImpl, created on first use
      // and kept for the life of this model.
      return getInternalActiveModel().getActiveDataPolicy();
    }

    /**
     * Called by the client to register for active data updates for a given set
     *  of rows.
     */
    public void  startActiveData(
      Collection<Object> rowKeys,
      int rowTimeout,
      ActiveDataListener listener)
    {
      getInternalActiveModel().startActiveData(rowKeys,rowTimeout,listener);
    }

    /**
     * Called by the client to unregister for active data updates.
     */
    public void stopActiveData(
      Collection<Object> rowKeys,
      ActiveDataListener listener)
    {
      getInternalActiveModel().stopActiveData(rowKeys,listener);
    }

    /**
     * Returns the current change count of the active data model.
     * @return the total number of changes
     */
    public int getCurrentChangeCount()
    {
      return getInternalActiveModel().getCurrentChangeCount();
    }

    /**
     * Set the id of the binding container control associated with this
     * model. This value is used to look up the binding object if
     * it has been released (eg. due to session passivation).
     */
    public void setBindingFullName(String bindingFullName)
    {
      getInternalActiveModel().setBindingFullName(bindingFullName);
    }

    /**
     * Returns the id of the binding container control associated with this
     * model. This value is used to look up the binding object if
     * it has been released (eg. due to session passivation).
     */
    public String getBindingFullName()
    {
      return getInternalActiveModel().getBindingFullName();
    }

    /**
     * Associates this model with a specific binding Object.
     *
     * @param binding  The data control binding
     */
    public void setBinding(JUControlBinding binding )
    {
      // Rebinding builds a new RowDataManager, so the current row position and entered containers
      // are lost. From then on, node definitions are read from the new binding. An existing
      // active-data delegate is moved to the binding, but none is created here. Any binding that
      // is not a FacesGanttBinding is rejected before any state changes.
      if (binding instanceof FacesGanttBinding)
      {
        _binding = (FacesGanttBinding)binding;
        _mgr = new RowDataManager(_binding, getChildAccessor(), isMultipleAccessors());
        if (_activeModel != null)
          _activeModel.setBinding(binding);
      }
      else
      {
        throw new IllegalArgumentException("binding must be an instance of FacesGanttBinding");
      }
    }

    /**
     * Gets the JUControlBinding associated with this model.
     */
    @SuppressWarnings("unchecked")
    public JUControlBinding getBinding()
    {
      return getInternalActiveModel().getBinding();
    }

    /**
     * Causes the JUActiveData objects to resubscribe to data change
     * notifications.
     */
    public void restartAcitveData()
    {
      getInternalActiveModel().restartAcitveData();
    }

    /**
     * Method called to handle any data exception event.
     */
    public void handleDataException(DataExceptionEvent exceptionEvent)
    {
      getInternalActiveModel().handleDataException(exceptionEvent);
    }

    private ActiveBindingActiveDataModelImpl getInternalActiveModel()
    {
      // The delegate captures the hierarchy binding current at creation; setBinding moves it to a
      // new binding later.
      if(_activeModel == null){
       _activeModel = new ActiveBindingActiveDataModelImpl(getHierBinding(),
                                                           this);
      }
      return _activeModel;
    }

    protected HashMap<String, NodeDefinition> getNodeDefinitions()
    {
      return _binding.m_map;
    }

    private FacesGanttBinding getGanttBinding()
    {
      return _binding;
    }

    @Override
    public void addRowKeyChangeListener(RowKeyChangeListener listener)
    {
      // With the support turned off, the listener is not registered anywhere, not even with the
      // base support. The root node lookup goes through getRootNodeBinding, so it can rewrite and
      // re-run the root query of a self-referencing model. Each call adds the same primary key
      // listener to the root again.
      if (_supportPKChangeNotify)
      {
        // register the model with the Trinidad row key support first
        super.addRowKeyChangeListener(listener);
        // then register with the root node to listen for when the
        // primary key of any row has changed. the server will
        // have to update its row keys.
        synchronized(this)
        {
          FacesGanttHierNodeBinding root = (FacesGanttHierNodeBinding)getGanttBinding().getRootNodeBinding();
          if (root != null)
          {
            root.addDataChangeListener(_pkChangeListener);
          }
        }
      }
    }

    @Override
    public void removeRowKeyChangeListener(RowKeyChangeListener listener)
    {
      // Unlike registration, removal runs whether or not the support is on, and it locks this
      // model just as registration and dataChanged do.
      super.removeRowKeyChangeListener(listener);
      // then stop listening on the root node for primary key changes
      synchronized(this)
      {
        FacesGanttHierNodeBinding root = (FacesGanttHierNodeBinding)getGanttBinding().internalGetRootNodeBinding();
        if (root != null)
          root.removeDataChangeListener(_pkChangeListener);
      }
    }

    private void keyChanged(DataChangeEvent event)
    {
      List<DataChangeEntry> changeList = event.getChangeList();
      for (DataChangeEntry entry : changeList)
      {
        // Only primary key updates matter here; inserts, deletes and attribute changes in the same
        // event are skipped. One event can carry several key updates, and each one fires its own
        // row key change.
        if (entry.getChangeType() == DataChangeEntry.DataChangeType.UPDATE_KEY)
        {
          final Object[] oldRowKey = entry.getKeyPath();
          final Object[] newRowKey = entry.getInsertKeyPath();

          // If the event comes from a node binding, take the old key path
          // from that node; otherwise process the one passed in the event.
          JUCtrlHierNodeBinding srcNode = ( event.getSource() instanceof JUCtrlHierNodeBinding )? (JUCtrlHierNodeBinding)event.getSource() : null;
          // The new key path is built from the entry's insert key path, which processModelPath
          // reverses into root-first order. An empty or null path gives a null key.
          List<Key> oldKeyPath = (srcNode != null)? srcNode.getKeyPath() : getGanttBinding().processModelPath(oldRowKey);
          List<Key> newKeyPath = getGanttBinding().processModelPath(newRowKey);
          
          RowKeyChangeEvent rowKeyChangeEvent = 
            new RowKeyChangeEvent(this, oldKeyPath, newKeyPath, RowKeyChangeEvent.Cause.UPDATE);
          fireRowKeyChange(rowKeyChangeEvent);
        }
      }
    }

    // fires row key change events for rows whose primary key was updated
    public void dataChanged(DataChangeEvent event)
    {
      // Uses the same lock as listener registration and removal, so key changes are not passed on
      // while the root node listener is being added or removed.
      synchronized (this)
      {
        keyChanged(event);
      }
    }

    /**
     * Updates a task's start and end time based on the split tasks.  
     * The earliest split task start time will be set as the task start
     * time, and the end time of the split task starting last will be 
     * set as the task end time.
     * @param task
     * @param node
     * @param startTimeKey The start time key for the task
     * @param endTimeKey The end tme key for the task
     */
    protected void updateSplitTaskStartEndDate(Task task, 
        JUCtrlHierNodeBinding node, 
        String startTimeKey, 
        String endTimeKey)
    {
      // Tasks with fewer than two splits keep their dates. The splits are sorted on a copy, so the
      // task's own list order is left alone. The start becomes the earliest split start, and the
      // end becomes the end of the split that starts last. With splits 08-10, 09-17 and 11-12, the
      // task becomes 08 to 12 even though one split ends at 17.
      List<SplitTask> _splitTasks = task.getSplitTasks();
      if (_splitTasks == null || _splitTasks.size() < 2)
        return;
      
      List<SplitTask> _clone = new ArrayList<SplitTask>(_splitTasks.size());      
      for (SplitTask _split : _splitTasks)
      {
        _clone.add(_split);
      }
        
      Collections.sort(_clone, new Comparator<SplitTask>()
      {
        @Override
        public int compare(SplitTask split1, SplitTask split2)
        {
          // Splits with equal start times compare as 0, and Collections.sort is stable, so they
          // keep their order from the task's list and the last of them supplies the end time.
          if (split1.getStartTime().before(split2.getStartTime()))
          {
            return -1;
          }
          else if (!split1.getStartTime().after(split2.getStartTime()))
          {
            return 0;
          }
          return 1;
        }

        public boolean equals(SplitTask split)
        {
          return equals(split);
        }
      });
      
      SplitTask _first = _clone.get(0);
      SplitTask _last = _clone.get(_clone.size() - 1);
      
      setNodeAttributeDate(node, startTimeKey, _first.getStartTime());
      setNodeAttributeDate(node, endTimeKey, _last.getEndTime());
    }
        
    /**
     * The binding whose node definitions and root node this model uses. It starts as the enclosing
     * binding and can be replaced through setBinding.
     */
    private FacesGanttBinding _binding;

    //The FacesGanttModel will need to know whether the primary key of a row has
    //updated.  When this is detected, the Gantt model will update the stale
    //row key to the updated value so the focus or selection can be maintained.
    private boolean _supportPKChangeNotify = true;

    /**
     * Holds the current row position and the entered container path; it is replaced whenever
     * setBinding runs.
     */
    private RowDataManager     _mgr;

    private static final String _SUPPORT_PK_CHANGE_NOTIFY = "oracle.adf.view.rich.model.PKChangeNotify";
    private ModelDataChangeListener         _pkChangeListener;
    private ActiveBindingActiveDataModelImpl _activeModel;

  }

  public final class ProjectGanttModel extends GanttModel
                                       implements TaskIndex, TaskKey
  {
    public ProjectGanttModel()
    {
      super();
    }

    public Task getTask()
    {
      return getTask(getRowData());
    }

    /**
     * Task objects pass through unchanged. A node binding is wrapped in a new FacesProjectTask on
     * each call, using the task or subtask definition that fits the node. Anything else gives
     * null.
     */
    public Task getTask(Object node)
    {
      if (node instanceof Task)
        return (Task) node;

      if (node instanceof JUCtrlHierNodeBinding)
      {
        HashMap<String, NodeDefinition> _defns = getNodeDefinitions();
        JUCtrlHierNodeBinding _nodeBinding = (JUCtrlHierNodeBinding) node;
        NodeDefinition _taskDefn = getTaskNodeDefinition(_nodeBinding, _defns);
        return new FacesProjectTask(_taskDefn, _nodeBinding, _defns);
      }

      return null;
    }

    /**
     * A node whose structure definition name equals that of "SubTasks" uses the subtask
     * definition, and every other node uses "Tasks". In a self-referencing model both definitions
     * share one name, so every node resolves to "SubTasks". A null map falls back to the model's
     * own definitions.
     */
    private NodeDefinition getTaskNodeDefinition(
      JUCtrlHierNodeBinding   nodeBinding,
      HashMap<String, NodeDefinition> defns)
    {
      if (defns == null)
        defns = getNodeDefinitions();

      NodeDefinition _subTaskDefn = defns.get("SubTasks");
      NodeDefinition _taskDefn = defns.get("Tasks");

      if (_subTaskDefn != null)
      {
        String _defName =
          nodeBinding.getHierTypeBinding().getStructureDefName();

        if ((_defName != null) &&
            (_defName.equals(_subTaskDefn.getDefName())))
        {
          return _subTaskDefn;
        }
      }

      return _taskDefn;
    }

    /**
     * The child accessor is the one the "Tasks" definition maps under "subTasks". With no "Tasks"
     * definition there is none, so isContainer in the base model returns false.
     */
    protected String getChildAccessor()
    {
      NodeDefinition _defn =
        getNodeDefinitions().get("Tasks");

      if (_defn != null)
        return (String)_defn.getAccessorMap().get("subTasks");

      return null;
    }

    /**
     * The project hierarchy counts as self-referencing only when both "Tasks" and "SubTasks" are
     * defined and share a definition name. getRootNodeBinding and getKeys change the query only in
     * that case.
     */
    protected boolean isSelfReferencing()
    {
      NodeDefinition _task =
        getNodeDefinitions().get("Tasks");

      NodeDefinition _subTask =
        getNodeDefinitions().get("SubTasks");

      if (_task != null && _subTask != null)
      {
        if (_task.getDefName().equals(_subTask.getDefName()))
          return true;
      }

      return false;
    }

    @Override
    protected boolean isMultipleAccessors()
    {
      // A child accessor alone does not count. The "Tasks" definition must also map a
      // "dependencies" or "splitTasks" accessor, so a task row has more than one kind of child.
      String _childAcc = getChildAccessor();
      if (_childAcc == null)
        return false;

      NodeDefinition _task =
        getNodeDefinitions().get("Tasks");
      if ((_task.getAccessorMap().get("dependencies") == null) &&
          (_task.getAccessorMap().get("splitTasks") == null))
        return false;

      return true;
    }

    public HashMap<String, Object> getKeys(List<String> taskIDs)
    {
      // The view object and m_model belong to the binding, so this method follows the binding's
      // current model, which need not be this instance. The parent attribute is the first
      // destination attribute of the child accessor's view link. Without one, every task becomes a
      // one-key path.
      ViewObjectImpl _vo = (ViewObjectImpl)getViewObject();
      String accessor = m_model.getChildAccessor();
      String parentAttr = null;
      if (accessor != null)
      {
        AttributeDef _def = _vo.findAttributeDef(accessor);
        if (_def != null && _def instanceof ViewAttributeDefImpl)
        {
          ViewAttributeDefImpl _impl = (ViewAttributeDefImpl)_def;
          AssociationDefImpl _link = _impl.getViewLinkAccessorDef();
          if (_link != null)
          {
            Association _association = _link.getAssociation();
            AssociationEnd _destination = _association.getDestinationEnd();
            parentAttr = _destination.getAttributeDefImpls()[0].getName();
          }
        }
      }
      // For self-referencing models we need to change the query so all nodes of
      // the hierarchy are returned  
      String _orig = null;
      // A self-referencing query is limited to root rows, so the clause is cleared and the query
      // re-run to make every level findable. The original clause is kept for the restore below.
      if (m_model.isSelfReferencing())
      {
        _orig = _vo.getWhereClause();
        _vo.setWhereClause(null);
        _vo.executeQuery();
      }

      HashMap<String, Object> _keys = new HashMap<>(taskIDs.size());

      // Duplicate ids are resolved once. Each path is built by inserting keys at the front while
      // walking up parent ids. If C's parent is B and B's parent is A, with A's parent attribute
      // null or empty, the result for C is [key(A), key(B), key(C)]. An id no iterator can find
      // gives an empty list.
      for (String taskID : taskIDs)
      {
        if (_keys.containsKey(taskID))
          continue;

        // walk up the parents to build the key path of the task
        String _pid;
        List<Key> key = new ArrayList<>();
        List list = getHierBinding().getBindingContainer().getIterBindingList();
        for (Row row = findRow(list, taskID); row != null;
             row = findRow(list, _pid))
        {
          key.add(0, row.getKey());

          // The parent attribute value is read as a String, and an empty string counts as no
          // parent, just like null.
          _pid = (parentAttr != null) ? 
                 (String)row.getAttribute(parentAttr) : null;
          
          if (_pid == null || _pid.length() == 0)
            break;
        }
       

        _keys.put(taskID, key);
      }
      // Reset the original where clause to restore the client tree state 
      if (_orig != null)
      {
        // Restoring re-runs an executed query and sets the view-scope flag, so the next
        // getRootNodeBinding leaves the restored clause alone instead of re-filtering. A null
        // original clause has nothing to restore.
        _vo.setWhereClause(_orig);
        if (_vo.isExecuted())
        {
          setQueryModified();
          _vo.executeQuery();
        }
      }
        
      return _keys;
    }

    /**
     * Searches the container's iterator bindings in order and takes the first row whose mapped
     * "taskId" attribute equals the id. An id that no iterator holds gives null, which ends the
     * walk in getKeys.
     */
    private Row findRow(List iteratorBindings, String id)
    {     
       Row row = null;
       for (int i=0; i<iteratorBindings.size();i++)
       {
         NodeDefinition _task = getNodeDefinitions().get("Tasks");
         String _taskId = (String)_task.getAttrMap().get("taskId");
         DCIteratorBinding ib = (DCIteratorBinding)iteratorBindings.get(i);
         row = ib.findRowsByAttributeValue(_taskId, true, id, 1)
                 .first();
         if (row != null)
           break;          
       }
       return row;
    }

    /**
     * If either task definition maps an "isContainer" attribute, that attribute decides, resolved
     * as a boolean. Subtask nodes use the subtask mapping and every other node uses the task
     * mapping. The child-based check from the base model runs only when neither definition maps
     * the attribute or there is no current row.
     */
    public boolean isContainer()
    {
      HashMap<String, NodeDefinition> _defns = getNodeDefinitions();

      NodeDefinition _taskDefn = _defns.get("Tasks");
      NodeDefinition _subTaskDefn = _defns.get("SubTasks");

      String _taskContainerKey = null;
      if (_taskDefn != null)
        _taskContainerKey = (String)_taskDefn.getAttrMap().get("isContainer");

      String _subTaskContainerKey = null;
      if (_subTaskDefn != null)
        _subTaskContainerKey =
          (String)_subTaskDefn.getAttrMap().get("isContainer");

      if (_taskContainerKey != null || _subTaskContainerKey != null)
      {
        Object _node = getRowData();
        if (_node != null)
        {
          JUCtrlHierNodeBinding _nodeBinding =
            (JUCtrlHierNodeBinding)_node;

          if ((_subTaskContainerKey != null) &&
             (_subTaskDefn.getDefName().equals(
                _nodeBinding.getHierTypeBinding().getStructureDefName())))
          {
            return ComponentUtils.resolveBoolean(
              _nodeBinding.getAttribute(_subTaskContainerKey));
          }
          else
          {
            return ComponentUtils.resolveBoolean(
              _nodeBinding.getAttribute(_taskContainerKey));
          }
        }
      }
      return super.isContainer();
    }

    public void processDataChanged(oracle.adf.view.faces.bi.event.DataChangeEvent event)
    {
      // Handles gantt edits for the selected rows. Type 2 moves an end time, type 1 moves a start
      // time and type 20 sets progress; any other type changes nothing. The task object comes from
      // the binding's cached model through TaskIndex.
      int _type = event.getActionType();
      // drag end time action type is 2
      if (_type == 2)
      {
        Date _newEndTime = event.getNewEndTime();
        RowKeySet _rowKeys = event.getRowKeys();
        if (_rowKeys != null)
        {
          Iterator _iter = _rowKeys.iterator();
          while (_iter.hasNext())
          {
            Object _rowKey = _iter.next();
            // Moving the row key makes getRowData return that row's node. After the loop, the
            // model stays on the last selected row.
            setRowKey(_rowKey);

            JUCtrlHierNodeBinding _node =
                  (JUCtrlHierNodeBinding)getRowData();
            Task _taskObj =
              ((TaskIndex)m_model).getTask(_node);
            NodeDefinition _task = getTaskNodeDefinition(_node,    m_map);
            String _key = (String) _task.getAttrMap().get("endTime");

            String _splitId = event.getSplitTaskId();
            String _recurrId = event.getRecurTaskId();

            if (_splitId != null)
            {
              List<SplitTask> _splitList = _taskObj.getSplitTasks();

              SplitTask _splitTask = null;
              // The loop goes through the whole list, so if split ids repeat, the last match is
              // the one edited.
              for (SplitTask _split : _splitList)
              {
                if (_splitId.equals(_split.getSplitId()))
                  _splitTask = _split;
              }

              if (_splitTask != null)
              {
                NodeDefinition _splitTaskDef =
                               m_map.get("SplitTasks");
                String _endTimeKey = (String)_splitTaskDef.getAttrMap().get("endTime");
                JUCtrlHierNodeBinding _splitNode =
                  (JUCtrlHierNodeBinding)((FacesSplitTask)_splitTask).getNode();

                setNodeAttributeDate(_splitNode, _endTimeKey, _newEndTime);
              }
              
              // The parent task's span is recomputed from its splits even when no split matched
              // the id, so a split drag always brings the task's start and end in line with its
              // splits.
              updateSplitTaskStartEndDate(_taskObj, _node, 
                  (String)_task.getAttrMap().get("startTime"), _key);              
            }
            else if (_recurrId != null)
            {
              List<RecurringTask> _recurrList = _taskObj.getRecurringTasks();

              RecurringTask _recurr = null;
              for (RecurringTask r : _recurrList)
              {
                if (r.getRecurringTaskId().equals(_recurrId))
                  _recurr = r;
              }

              if (_recurr != null)
              {
                NodeDefinition _recurrTaskDef =
                               m_map.get("RecurringTasks");
                String _endTimeKey = (String)_recurrTaskDef.getAttrMap().get("endTime");
                JUCtrlHierNodeBinding _recurrNode =
                  (JUCtrlHierNodeBinding)((FacesRecurringTask)_recurr).getNode();

                setNodeAttributeDate(_recurrNode, _endTimeKey, _newEndTime);
              }
            }
            else
            {
              // if actual end time exists, use actual end time key instead
              // of original end time key
              Date _oldActualEndTime = ((FacesProjectTask)_taskObj).getActualEndTime();
              String _actualEndTimeKey = (String) _task.getAttrMap().get("actualEndTime");
              // The actual end is chosen by whether the task already has one. A task without an
              // actual end gets its planned end moved, even if an actual start exists.
              if (_oldActualEndTime != null)
              {
                setNodeAttributeDate(_node, _actualEndTimeKey, _newEndTime);
              }
              else
                setNodeAttributeDate(_node, _key, _newEndTime);
            }
          }

          // The event source must be the gantt component. Adding it as a partial target re-renders
          // it with the new dates, and this is skipped when no request context exists.
          UIGantt _gantt = (UIGantt)event.getSource();
          RequestContext _ctx = RequestContext.getCurrentInstance();
          if (_ctx != null)
            _ctx.addPartialTarget(_gantt);
        }
      }
      // drag start time action type is 1
      else if (_type == 1)
      {
        Date _newStartTime = event.getNewStartTime();
        RowKeySet _rowKeys = event.getRowKeys();
        String _splitId = event.getSplitTaskId();
        String _recurrId = event.getRecurTaskId();

        if (_rowKeys != null)
        {
          // The recurring and split definitions are read once per event, so "RecurringTasks" and
          // "SplitTasks" definitions must exist even when the drag moves a plain task.
          NodeDefinition _recurrTaskDef =
                         m_map.get("RecurringTasks");
          String _recurrStartTimeKey = (String)_recurrTaskDef.getAttrMap().get("startTime");
          String _recurrEndTimeKey = (String)_recurrTaskDef.getAttrMap().get("endTime");

          NodeDefinition _splitTaskDef =
                         m_map.get("SplitTasks");
          String _splitStartTimeKey = (String)_splitTaskDef.getAttrMap().get("startTime");
          String _splitEndTimeKey = (String)_splitTaskDef.getAttrMap().get("endTime");

          Iterator _iter = _rowKeys.iterator();
          while (_iter.hasNext())
          {
            Object _rowKey = _iter.next();
            setRowKey(_rowKey);

            JUCtrlHierNodeBinding _node =
                  (JUCtrlHierNodeBinding)getRowData();
            Task _taskObj =
              ((TaskIndex)m_model).getTask(_node);

            NodeDefinition _task = getTaskNodeDefinition(_node,    m_map);
            String _startTimeKey = (String)_task.getAttrMap().get("startTime");
            String _endTimeKey = (String)_task.getAttrMap().get("endTime");

            if (_recurrId != null)
            {
              List<RecurringTask> _recurrList = _taskObj.getRecurringTasks();

              RecurringTask _recurrTask = null;
              for (RecurringTask _recurr : _recurrList)
              {
                if (_recurrId.equals(_recurr.getRecurringTaskId()))
                  _recurrTask = _recurr;
              }

              if (_recurrTask != null)
              {
                // The recurring task keeps its length: 10:00 to 11:30 dragged to start at 14:00
                // ends at 15:30.
                long _duration = _recurrTask.getEndTime().getTime() -
                                 _recurrTask.getStartTime().getTime();
                JUCtrlHierNodeBinding _recurrNode =
                  (JUCtrlHierNodeBinding)((FacesRecurringTask)_recurrTask).getNode();

                Date _newEndTime = new Date(_newStartTime.getTime() + _duration);
                setNodeAttributeDate(_recurrNode, _recurrStartTimeKey, _newStartTime);
                setNodeAttributeDate(_recurrNode, _recurrEndTimeKey, _newEndTime);
              }
            }
            else if (_splitId != null)
            {
              List<SplitTask> _splitList = _taskObj.getSplitTasks();

              SplitTask _splitTask = null;
              for (SplitTask _split : _splitList)
              {
                if (_splitId.equals(_split.getSplitId()))
                  _splitTask = _split;
              }

              if (_splitTask != null)
              {
                long _duration = _splitTask.getEndTime().getTime() -
                                 _splitTask.getStartTime().getTime();

                JUCtrlHierNodeBinding _splitNode =
                  (JUCtrlHierNodeBinding)((FacesSplitTask)_splitTask).getNode();

                Date _newEndTime = new Date(_newStartTime.getTime() + _duration);
                setNodeAttributeDate(_splitNode, _splitStartTimeKey, _newStartTime);
                setNodeAttributeDate(_splitNode, _splitEndTimeKey, _newEndTime);
              }
              
              // As with end drags, the parent task's span is rebuilt from its splits after the
              // split moves.
              updateSplitTaskStartEndDate(_taskObj, _node, 
                                  _startTimeKey, _endTimeKey);
            }
            else // update split start/end time
            {
              List<SplitTask> _splitTasks = _taskObj.getSplitTasks();
              if (_splitTasks != null && _splitTasks.size() > 1)
              {
                // Moving the whole task shifts every split by the same amount, measured from the
                // task's start before any write in this branch. A task starting at 08:00 dragged
                // to 10:00 moves by two hours, so splits 08-09 and 11-12 become 10-11 and 13-14.
                long _changed = event.getNewStartTime().getTime() -
                                              _taskObj.getStartTime().getTime();

                for (SplitTask _split : _splitTasks)
                {
                  Date _start = _split.getStartTime();
                  Date _end = _split.getEndTime();

                  JUCtrlHierNodeBinding _splitNode =
                    (JUCtrlHierNodeBinding)((FacesSplitTask)_split).getNode();

                  setNodeAttributeDate(_splitNode, _splitStartTimeKey, new Date(_start.getTime() + _changed));
                  setNodeAttributeDate(_splitNode, _splitEndTimeKey, new Date(_end.getTime() + _changed));
                }
              }

              if (_taskObj.getEndTime() != null)
              {
                Date _oldActualStartTime = ((FacesProjectTask)_taskObj).getActualStartTime();
                Date _oldActualEndTime = ((FacesProjectTask)_taskObj).getActualEndTime();
                // if actual start time exists, set actual start/end time instead
                // of setting the original start time.
                if (_oldActualStartTime != null)
                {
                  // When an actual start exists, the actual dates move instead of the planned
                  // ones, and the actual duration is kept. An actual span of 08:00-12:00 dragged
                  // to 09:00 becomes 09:00-13:00. A task in progress has no actual end yet: only
                  // its actual start moves.
                  String _actualStartTimeKey = (String) _task.getAttrMap().get("actualStartTime");
                  String _actualEndTimeKey = (String) _task.getAttrMap().get("actualEndTime");
                  
                  setNodeAttributeDate(_node, _actualStartTimeKey, _newStartTime);
                  if (_oldActualEndTime != null)
                  {
                    long _actualDuration = _oldActualEndTime.getTime() - _oldActualStartTime.getTime();
                    Date _newEndTime = new Date(_newStartTime.getTime() + _actualDuration);
                    setNodeAttributeDate(_node, _actualEndTimeKey, _newEndTime);
                  }
                }
                else
                {
                  // Without actual dates, the planned start and end move together. 08:00 to 17:00
                  // dragged to 09:30 becomes 09:30 to 18:30.
                  long _duration = _taskObj.getEndTime().getTime() -
                      _taskObj.getStartTime().getTime();
                  
                  Date _newEndTime = new Date(_newStartTime.getTime() + _duration);
                  setNodeAttributeDate(_node, _startTimeKey, _newStartTime);
                  setNodeAttributeDate(_node, _endTimeKey, _newEndTime);
                }
              }
              else
              {
                
                _taskObj.getStartTime();
                Date _oldActualStartTime = ((FacesProjectTask)_taskObj).getActualStartTime();
                String _actualStartTimeKey = (String) _task.getAttrMap().get("actualStartTime");
                
                if (_oldActualStartTime != null)
                {
                  // Adding the difference back to the old actual start gives exactly the new
                  // start, so a task without an end time but with an actual start has only that
                  // actual start moved.
                  long _delta = _newStartTime.getTime() - _oldActualStartTime.getTime();
                  setNodeAttributeDate(_node, _actualStartTimeKey,
                      new Date(_oldActualStartTime.getTime() + _delta));
                }
                else
                  setNodeAttributeDate(_node, _startTimeKey, _newStartTime);
              }
            }
          }
          UIGantt _gantt = (UIGantt)event.getSource();
          RequestContext _ctx = RequestContext.getCurrentInstance();
          if (_ctx != null)
            _ctx.addPartialTarget(_gantt);
        }
      }
      // work complete edit action type is 20
      else if (_type == 20)
      {
        Date _newCompleteThroughTime = event.getNewCompleteThrough();
        int _percentComplete = event.getNewPercentComplete();

        RowKeySet _rowKeys = event.getRowKeys();
        if (_rowKeys != null)
        {
          Iterator _iter = _rowKeys.iterator();
          while (_iter.hasNext())
          {
            Object _rowKey = _iter.next();
            setRowKey(_rowKey);

            JUCtrlHierNodeBinding _node =
                (JUCtrlHierNodeBinding)getRowData();

            NodeDefinition _task = getTaskNodeDefinition(_node, m_map);
            // "completedThrough" takes precedence. The percent is written only when no
            // complete-through attribute is mapped, and a task definition with neither mapping is
            // left unchanged.
            String _completeThroughKey = (String)_task.getAttrMap().get("completedThrough");
            String _percentCompleteKey = (String)_task.getAttrMap().get("percentComplete");
            
            if (_completeThroughKey != null)
              _node.setAttribute(_completeThroughKey, _newCompleteThroughTime);
            else if (_percentCompleteKey != null)
              _node.setAttribute(_percentCompleteKey, _percentComplete);
          }
          UIGantt _gantt = (UIGantt)event.getSource();
          RequestContext _ctx = RequestContext.getCurrentInstance();
          if (_ctx != null)
            _ctx.addPartialTarget(_gantt);
        }
      }
    }
  }

  abstract class ResourceGanttModel extends GanttModel
  {
    ResourceGanttModel()
    {
      super();
    }

    public BaseResource getResource()
    {
      return getResource(getRowData());
    }

    /**
     * Resource objects pass through unchanged. A node binding is wrapped by the subclass's
     * createResource, so each model type decides which resource class the node becomes. Any other
     * input gives null.
     */
    public BaseResource getResource(Object node)
    {
      if (node instanceof Resource)
        return (Resource) node;

      if (node instanceof JUCtrlHierNodeBinding)
      {
        HashMap<String, NodeDefinition> _defns = getNodeDefinitions();
        JUCtrlHierNodeBinding _nodeBinding = (JUCtrlHierNodeBinding) node;
        NodeDefinition _resourceDefn = getResourceNodeDefinition(_nodeBinding, _defns);
        return createResource(_resourceDefn, _nodeBinding, _defns);
      }

      return null;
    }

    protected abstract BaseResource createResource(
      NodeDefinition resourceDefn,
      JUCtrlHierNodeBinding   nodeBinding,
      HashMap<String, NodeDefinition> defns);

    /**
     * Mirrors the task lookup: a node whose structure definition name equals that of
     * "Subresources" uses that definition, and any other node uses "Resources".
     */
    protected NodeDefinition getResourceNodeDefinition(
      JUCtrlHierNodeBinding   nodeBinding,
      HashMap<String, NodeDefinition> defns)
    {
      if (defns == null)
        defns = getNodeDefinitions();

      NodeDefinition _subResourceDefn = defns.get("Subresources");
      NodeDefinition _resourceDefn = defns.get("Resources");

      if (_subResourceDefn != null)
      {
        String _defName =
          nodeBinding.getHierTypeBinding().getStructureDefName();

        if ((_defName != null) &&
            (_defName.equals(_subResourceDefn.getDefName())))
        {
          return _subResourceDefn;
        }
      }

      return _resourceDefn;
    }

    /**
     * The child accessor comes from the "Resources" definition under "subResources"; without that
     * definition the base container check returns false.
     */
    protected String getChildAccessor()
    {
      NodeDefinition _defn =
        getNodeDefinitions().get("Resources");

      if (_defn != null)
        return (String)_defn.getAccessorMap().get("subResources");

      return null;

    }

    /**
     * Self-referencing only when "Resources" and "Subresources" are both defined with the same
     * definition name.
     */
    protected boolean isSelfReferencing()
    {
      NodeDefinition _resource =
        getNodeDefinitions().get("Resources");

      NodeDefinition _subResource =
        getNodeDefinitions().get("Subresources");

      if (_resource != null && _subResource != null)
      {
        if (_resource.getDefName().equals(_subResource.getDefName()))
          return true;
      }

      return false;
    }

    @Override
    protected boolean isMultipleAccessors()
    {
      // For resources, any child accessor counts as multiple accessors, with no check of other
      // mappings, unlike the project model.
      String _childAcc = getChildAccessor();
      if (_childAcc != null)
        return true;
      return false;
    }

    /**
     * Same rule as the project model. Subresource nodes read the subresource "isContainer" mapping
     * and all others read the resource mapping. The child-based check runs only when neither is
     * mapped or there is no current row.
     */
    public boolean isContainer()
    {
      HashMap<String, NodeDefinition> _defns = getNodeDefinitions();

      NodeDefinition _resourceDefn = _defns.get("Resources");
      NodeDefinition _subResourceDefn = _defns.get("Subresources");

      String _resourceContainerKey = null;
      if (_resourceDefn != null)
        _resourceContainerKey = (String)_resourceDefn.getAttrMap().get("isContainer");

      String _subResourceContainerKey = null;
      if (_subResourceDefn != null)
        _subResourceContainerKey = (String)_subResourceDefn.getAttrMap().get("isContainer");

      if (_resourceContainerKey != null || _subResourceContainerKey != null)
      {
        Object _node = getRowData();
        if (_node != null)
        {
          JUCtrlHierNodeBinding _nodeBinding = (JUCtrlHierNodeBinding)_node;

          if ((_subResourceContainerKey != null) &&
              (_subResourceDefn.getDefName().equals(
                _nodeBinding.getHierTypeBinding().getStructureDefName())))
          {
            return ComponentUtils.resolveBoolean(
              _nodeBinding.getAttribute(_subResourceContainerKey));
          }
          else
          {
            return ComponentUtils.resolveBoolean(
              _nodeBinding.getAttribute(_resourceContainerKey));
          }
        }
      }
      return super.isContainer();
    }
  }

  public final class SchedulingGanttModel extends ResourceGanttModel
                                          implements ResourceIndex
  {
    SchedulingGanttModel()
    {
      super();
    }

    protected BaseResource createResource(
      NodeDefinition resourceDefn,
      JUCtrlHierNodeBinding   nodeBinding,
      HashMap<String, NodeDefinition> defns)
    {
      // Scheduling rows become FacesResource objects built from the resource or subresource
      // definition chosen for the node.
      return new FacesResource(resourceDefn, nodeBinding, defns);
    }

    public void processDataChanged(oracle.adf.view.faces.bi.event.DataChangeEvent event)
    {
      // Here the row keys point at resource rows. The dragged task is found among each resource's
      // task children by the event's task id, and resources without that task are skipped. Split
      // edits here move only the split and do not recompute the parent task's span, and actual
      // dates are not handled.
      int _type = event.getActionType();
      if (_type == 2)
      {
        // drag end time action type is 2
        RowKeySet _rowKeys = event.getRowKeys();
        if (_rowKeys != null)
        {
          NodeDefinition _taskDefn = m_map.get("Tasks");
          String _endTimeKey = (String) _taskDefn.getAttrMap().get("endTime");

          Iterator _iter = _rowKeys.iterator();
          while (_iter.hasNext())
          {
            Object _rowKey = _iter.next();
            setRowKey(_rowKey);

            JUCtrlHierNodeBinding _node =
              (JUCtrlHierNodeBinding)getRowData();

            JUCtrlHierNodeBinding _task = findTask(_node, event.getTaskId());
            if (_task != null)
            {
              String _splitId = event.getSplitTaskId();
              String _recurrId = event.getRecurTaskId();
              if (_splitId != null)
              {
                SplitTask _splitTask = findSplitTask(_task, _splitId);
                if (_splitTask != null)
                {
                  NodeDefinition _splitTaskDef =
                                 m_map.get("SplitTasks");
                  String _splitEndTimeKey = (String)_splitTaskDef.getAttrMap().get("endTime");

                  JUCtrlHierNodeBinding _splitNode =
                    (JUCtrlHierNodeBinding)((FacesSplitTask)_splitTask).getNode();

                  setNodeAttributeDate(_splitNode, _splitEndTimeKey, event.getNewEndTime());
                }
              }
              else if (_recurrId != null)
              {
                RecurringTask _recurr = findRecurringTask(_task, _recurrId);
                if (_recurr != null)
                {
                  NodeDefinition _recurrTaskDef =
                                 m_map.get("RecurringTasks");
                  String _recurrEndTimeKey = (String)_recurrTaskDef.getAttrMap().get("endTime");

                  JUCtrlHierNodeBinding _recurrNode =
                    (JUCtrlHierNodeBinding)((FacesRecurringTask)_recurr).getNode();

                  setNodeAttributeDate(_recurrNode, _recurrEndTimeKey, event.getNewEndTime());
                }
              }
              else
                setNodeAttributeDate(_task, _endTimeKey, event.getNewEndTime());
            }
          }

          UIGantt _gantt = (UIGantt)event.getSource();
          RequestContext _ctx = RequestContext.getCurrentInstance();
          if (_ctx != null)
            _ctx.addPartialTarget(_gantt);
        }
      }
      else if (_type == 1)
      {
        // drag start time action type is 1
        RowKeySet _rowKeys = event.getRowKeys();
        Date _newStartTime = event.getNewStartTime();
        if (_rowKeys != null)
        {
          // Every task child is read with the "Tasks" definition, whatever definition the resource
          // uses.
          NodeDefinition _taskDefn = m_map.get("Tasks");
          String _startTimeKey = (String)_taskDefn.getAttrMap().get("startTime");
          String _endTimeKey = (String)_taskDefn.getAttrMap().get("endTime");

          NodeDefinition _recurrTaskDef =
            m_map.get("RecurringTasks");
          String _recurrStartTimeKey = (String)_recurrTaskDef.getAttrMap().get("startTime");
          String _recurrEndTimeKey = (String)_recurrTaskDef.getAttrMap().get("endTime");

          NodeDefinition _splitTaskDef = m_map.get("SplitTasks");
          String _splitStartTimeKey = (String)_splitTaskDef.getAttrMap().get("startTime");
          String _splitEndTimeKey = (String)_splitTaskDef.getAttrMap().get("endTime");

          Iterator _iter = _rowKeys.iterator();
          String _splitId = event.getSplitTaskId();
          String _recurrId = event.getRecurTaskId();
          while (_iter.hasNext())
          {
            Object _rowKey = _iter.next();
            setRowKey(_rowKey);

            JUCtrlHierNodeBinding _node =
              (JUCtrlHierNodeBinding)getRowData();
            JUCtrlHierNodeBinding _task = findTask(_node, event.getTaskId());
            if (_task != null)
            {
              if (_recurrId != null)
              {
                RecurringTask _recurrTask = findRecurringTask(_task, _recurrId);
                if (_recurrTask != null)
                {
                  // As in the project model, recurring and split pieces keep their length: a split
                  // from 13:00 to 14:00 dragged to 15:00 ends at 16:00.
                  long _duration = _recurrTask.getEndTime().getTime() -
                                   _recurrTask.getStartTime().getTime();
                  JUCtrlHierNodeBinding _recurrNode =
                    (JUCtrlHierNodeBinding)((FacesRecurringTask)_recurrTask).getNode();

                  Date _newEndTime = new Date(_newStartTime.getTime() + _duration);
                  setNodeAttributeDate(_recurrNode, _recurrStartTimeKey, _newStartTime);
                  setNodeAttributeDate(_recurrNode, _recurrEndTimeKey, _newEndTime);
                }
              }
              else if (_splitId != null)
              {
                SplitTask _splitTask = findSplitTask(_task, _splitId);
                if (_splitTask != null)
                {
                  long _duration = _splitTask.getEndTime().getTime() -
                                   _splitTask.getStartTime().getTime();
                  JUCtrlHierNodeBinding _splitNode =
                    (JUCtrlHierNodeBinding)((FacesSplitTask)_splitTask).getNode();

                  Date _newEndTime = new Date(_newStartTime.getTime() + _duration);
                  setNodeAttributeDate(_splitNode, _splitStartTimeKey, _newStartTime);
                  setNodeAttributeDate(_splitNode, _splitEndTimeKey, _newEndTime);
                }
              }
              else
              {
                // A new task object is built from the plain "Tasks" definition just to read the
                // current dates and splits before any write.
                FacesTask _taskObj =
                  new FacesProjectTask(_taskDefn, _task, getNodeDefinitions());

                List<SplitTask> _splitTasks = _taskObj.getSplitTasks();
                if (_splitTasks != null && _splitTasks.size() > 1)
                {
                  // Every split shifts by the distance the task start moved, which is measured
                  // before the task's own dates are rewritten.
                  long _changed = event.getNewStartTime().getTime() -
                                  _taskObj.getStartTime().getTime();

                  for (SplitTask _split : _splitTasks)
                  {
                    Date _start = _split.getStartTime();
                    Date _end = _split.getEndTime();

                    JUCtrlHierNodeBinding _splitNode =
                      (JUCtrlHierNodeBinding)((FacesSplitTask)_split).getNode();
                    setNodeAttributeDate(_splitNode, _splitStartTimeKey, new Date(_start.getTime() + _changed));
                    setNodeAttributeDate(_splitNode, _splitEndTimeKey, new Date(_end.getTime() + _changed));
                  }
                }

                // A task with an end time keeps its duration; one without an end time only has its
                // start moved.
                if (_taskObj.getEndTime() != null)
                {
                  long _duration = _taskObj.getEndTime().getTime() - _taskObj.getStartTime().getTime();
                  Date _newEndTime = new Date(_newStartTime.getTime() + _duration);
                  setNodeAttributeDate(_task, _startTimeKey, _newStartTime);
                  setNodeAttributeDate(_task, _endTimeKey, _newEndTime);
                }
                else
                  setNodeAttributeDate(_task, _startTimeKey, _newStartTime);
              }
            }
          }
          UIGantt _gantt = (UIGantt)event.getSource();
          RequestContext _ctx = RequestContext.getCurrentInstance();
          if (_ctx != null)
            _ctx.addPartialTarget(_gantt);
        }
      }
    }

    /**
     * The resource's "tasks" accessor names its task children. Each child's id attribute is
     * compared as text with the event's id, so numeric ids match their string form. The first
     * match is returned, and a resource without such children gives null.
     */
    private JUCtrlHierNodeBinding findTask(JUCtrlHierNodeBinding node, String taskId)
    {
      HashMap<String, NodeDefinition> _defns = getNodeDefinitions();
      NodeDefinition _resDefn = getResourceNodeDefinition(node, _defns);

      String _accessor = (String)_resDefn.getAccessorMap().get("tasks");
      NodeDefinition _taskDefn = _defns.get("Tasks");
      String _idKey = (String)_taskDefn.getAttrMap().get("taskId");

      List _nodes = node.getChildren(_accessor);
      if (_nodes != null)
      {
        for (int i = 0; i < _nodes.size(); i++)
        {
          JUCtrlHierNodeBinding _child = (JUCtrlHierNodeBinding)_nodes.get(i);
          String _taskId = _child.getAttribute(_idKey).toString();
          if (_taskId.equals(taskId))
            return _child;
        }
      }

      return null;
    }

    /**
     * Builds a temporary task object to list the node's splits, then returns the first one whose
     * id matches, or null.
     */
    private SplitTask findSplitTask(JUCtrlHierNodeBinding taskNode, String splitID)
    {
      NodeDefinition _taskDefn = getNodeDefinitions().get("Tasks");
      FacesTask _task =
        new FacesProjectTask(_taskDefn, taskNode, getNodeDefinitions());
      List<SplitTask> _splitTasks = _task.getSplitTasks();

      for (SplitTask _split : _splitTasks)
      {
        if (splitID.equals(_split.getSplitId()))
          return _split;
      }
      return null;
    }

    /**
     * Same search as findSplitTask, over the task's recurring tasks by their recurring task id.
     */
    private RecurringTask findRecurringTask(JUCtrlHierNodeBinding taskNode, String recurrID)
    {
      NodeDefinition _taskDefn = getNodeDefinitions().get("Tasks");
      FacesTask _task =
        new FacesProjectTask(_taskDefn, taskNode, getNodeDefinitions());
      List<RecurringTask> _recurrTasks = _task.getRecurringTasks();

      for (RecurringTask _recurr : _recurrTasks)
      {
        if (recurrID.equals(_recurr.getRecurringTaskId()))
          return _recurr;
      }
      return null;
    }
  }

  final class ResourceUtilizationGanttModel extends ResourceGanttModel
                                            implements TimeBucketIndex, ResourceIndex
  {
    ResourceUtilizationGanttModel()
    {
      super();
    }

    protected BaseResource createResource(
      NodeDefinition resourceDefn,
      JUCtrlHierNodeBinding   nodeBinding,
      HashMap<String, NodeDefinition> defns)
    {
      // Utilization rows become FacesUtilizationResource objects, which the component reads
      // alongside the time buckets below.
      return new FacesUtilizationResource(
        resourceDefn, nodeBinding, defns);
    }

    public TimeBucket getTimeBucket()
    {
      return getTimeBucket(getRowData());
    }

    /**
     * TimeBucket objects pass through unchanged. A node binding is wrapped in a new
     * FacesTimeBucket using the "TimeBuckets" definition, and any other input gives null.
     */
    public TimeBucket getTimeBucket(Object node)
    {
      if (node instanceof TimeBucket)
        return (TimeBucket) node;

      if (node instanceof JUCtrlHierNodeBinding)
      {
        NodeDefinition _timeBucketDefn =
          getNodeDefinitions().get("TimeBuckets");

        return new FacesTimeBucket(
          _timeBucketDefn, (JUCtrlHierNodeBinding)node, getNodeDefinitions());
      }

      return null;
    }
  }
  
  /**
   * Static, so it holds only the model and no hidden reference to the binding. It is registered on
   * the root node, and it passes both data changes and data exceptions back to the model.
   */
  private final static class ModelDataChangeListener implements DataChangeListener
  {
    public ModelDataChangeListener(GanttModel model)
    {
      _model = model;
    }
    
    public void dataChanged(DataChangeEvent event)
    {
      _model.dataChanged(event);
      
    }
    
    public void handleDataException(DataExceptionEvent event)
    {
      _model.handleDataException(event);
    }
    
    private GanttModel _model;
  }
 
  
  /**
   * Writes a date after converting it to the attribute's Java type, so a drag can update
   * attributes that are not declared as Date. A null date is written as null.
   */
  private void setNodeAttributeDate(JUCtrlHierNodeBinding node,
                                           String key, Date date)
  {
    node.setAttribute(key, convertFromDate(date, getAttributeClass(node, key)));
  }
  
  /**
   * An attribute the node does not know, or a null node, keeps Date as the target type. Otherwise
   * the attribute definition's Java type is used.
   */
  private Class<? extends Object> getAttributeClass(JUCtrlHierNodeBinding node, String key)
  {
    Class<? extends Object> classType = Date.class;
    if(node != null)
    {
      int index = node.getAttributeIndexOf(key);
      if(index == -1)
        return classType;
      classType = node.getAttributeDef(index).getJavaType();
    }

    return classType;
  }
    
  /**
   * The conversion falls back to the input in every failure case. A null target, a pair the
   * converter factory cannot handle, or a TypeConversionException each return the original Date,
   * which is then written unchanged.
   */
  private Object convertFromDate(Object source, Class<?> targetType)
  {
    if (null == source)
    {
        return null;
    }
    if (null == targetType)
    {
        return source;
    }
    try
    {
        Object converted = source;
        GenericConverterFactory fac = GenericConverterFactory.getCurrentInstance();
        if (fac.isConvertible(source, targetType))
        {
            converted = fac.convert(source, targetType);
        }
        return converted;
    }
    catch (TypeConversionException e)
    {
      // keep the unconverted value
      return source;
    }
  }
  
  /**
   * The single cached model that all three getters share. processDataChanged and getKeys also go
   * through it, so replacing it changes what those paths read.
   */
  private GanttModel m_model;
  /**
   * The twelve style names getDefaultFormat cycles through by metric index; their order sets which
   * metric receives which style.
   */
  @CodeSharingSafe("StaticField")
  private final static String[] s_types = new String[]{
    "rug-midnightblue", "rug-brickred", "rug-lavender", "rug-teal",
    "rug-orange", "rug-plum", "rug-lime", "rug-indigo",
    "rug-green", "rug-gold", "rug-steelblue", "rug-lemon"
    };

}
