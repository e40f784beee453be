/*
 * Keeps a per-binding DataModel, cached in a field and mirrored in binding state, and turns
 * data-change events into row or tree active-data update events. It also gives asynchronous
 * fetchers and range checks to the UI, and supplies model-info providers that map key paths to
 * QDRs. The data model is restored from state or built lazily in getDataModel; clearing paths drop
 * or replace it. The rowset providers work over a TransformDefinition's token map, key-path
 * manager and collision map, and the tree providers over a TreeDefinition's member QDR map. ADS
 * logging, when enabled, writes events, exceptions and data access to per-binding writers named by
 * getFullName.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.common;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import oracle.adf.model.DataControl;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.model.dvt.binding.common.CommonDataModel;
import oracle.adf.model.dvt.binding.common.CubicBinding;
import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.faces.bi.model.DataCellIndex;
import oracle.adf.view.faces.bi.model.DataModel;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adf.view.rich.model.AsyncFetch;
import oracle.adf.view.rich.model.AsyncFetcher;
import oracle.adfinternal.model.dvt.AsyncFetchObject;
import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManager;
import oracle.adfinternal.model.dvt.binding.common.NoConversionBinding;
import oracle.adfinternal.model.dvt.binding.common.ThrowableLogger;
import oracle.adfinternal.model.dvt.binding.transform.RowsetDefinitionState;
import oracle.adfinternal.model.dvt.binding.transform.TransformDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TransformNode;
import oracle.adfinternal.model.dvt.binding.transform.TransformRowIterator;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.adfinternal.view.faces.bi.activedata.ADSLoggerProvider;
import oracle.adfinternal.view.faces.bi.activedata.CubicModelInfoProvider;
import oracle.adfinternal.view.faces.bi.activedata.ModelInfoProvider;
import oracle.adfinternal.view.faces.dvt.activedata.ADSLoggerFactory;
import oracle.adfinternal.view.faces.dvt.activedata.RowActiveDataEvent;
import oracle.adfinternal.view.faces.dvt.activedata.TreeActiveDataEvent;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;
import oracle.dss.util.QDR;
import oracle.jbo.Row;

/**
 * Subclasses only need to supply createDataModelInstance; everything else about building, caching
 * and clearing the data model is handled here. The cache field is reset by
 * clearStateManagerCaches, so code must reach the model through getDataModel rather than the
 * field.
 */
abstract public class FacesCubicBinding extends CubicBinding implements AsyncFetch, 
                                                                        ADSLoggerProvider,
                                                                        ActiveBinding,
                                                                        ThrowableLogger,
                                                                        NoConversionBinding
{

  /**
   * Returns the single static logger shared by every instance of this class and its subclasses.
   */
  public ADFLogger getADFLogger() 
  {
    return m_logger;
  }
  
  @Override
  public void updateValuesFromRows(Row[] rows, boolean clear)
  {
    // Whenever clear is true, the data model's director is replaced and any transform row iterator
    // is closed, after the superclass has applied the rows.
    m_logger.entering(getClass().getName(), "updateValuesFromRows", clear);
    
    // Passing false means this check never builds a data model just to look at its director; with
    // no model, the clearing steps below are skipped.
    DataModel dataModel = getDataModel(false);
    
    // If the data model is cleaning up, don't do anything
    if (dataModel != null)
    {
       DataDirector director = dataModel.getDataDirector();
       if (director instanceof CommonDataModel)
       {
         if (((CommonDataModel)director).isCleaningUp())
         {
           // Returns before the superclass sees the rows, so nothing at all is applied while the
           // CommonDataModel is cleaning up.
           return;
         }
       }
    }
    
    super.updateValuesFromRows(rows, clear);
    
    if (clear)
    {
      // Clear the data model
      if (dataModel != null)
      {
        // The new director is built with the old one passed in, and the paging model is cleared so
        // it does not keep pages from the discarded data.
        dataModel.setDataDirector(createCubeDataModel(dataModel.getDataDirector()));
        if (dataModel instanceof PagingModelProvider)
          ((PagingModelProvider)dataModel).clearPagingModel();
      }
      
      // Clear the transform row iterator
      CubicDefinition def = getCubicDefinition(false);
      // Only a TransformDefinition has a row iterator to close here; tree and other definitions
      // need no cleanup at this step.
      if (def instanceof TransformDefinition)
      {
        TransformDefinition td = (TransformDefinition)def;
        RowIterator rowIter = td.getRowIterator();
        if (rowIter instanceof TransformRowIterator)
          ((TransformRowIterator)rowIter).close();
      }
    }
    
    m_logger.exiting(getClass().getName(), "updateValuesFromRows", clear);
  }
  

  /**
   * Returns the DataModel (which is a DataDirector) for this binding,
   * creating it if necessary.
   */
  @Override  
  public DataModel getDataModel()
  {
    return getDataModel(true);
  }

  /**
   * Sets the cache and the state object together, so after clearStateManagerCaches nulls the
   * cache, getDataModel restores this same instance from state.
   */
  protected void setDataModelInternal(DataModel dm)
  {
    m_dataModelCache = dm;
    setStateObject(DATA_MODEL, m_dataModelCache);
  }

  /**
   * Unwraps one level only: a delegator's delegate is returned as is, even if it is itself a
   * delegator.
   */
  protected AdfActiveDataModel resolveDelegate(AdfActiveDataModel model)
  {
    if (model instanceof AdfActiveDataModelDelegator)
      return ((AdfActiveDataModelDelegator)model).getActiveDataModelDelegate();
    return model;
  }
  
  /**
   * Stores the new model in binding state right away so later restores find it; under push data
   * change events it also pins the data control and initializes the ADS logger factory.
   */
  private void createDMCache()
  {
    m_dataModelCache = createDataModel();
    setStateObject(DATA_MODEL, m_dataModelCache);

    // if we're using the push model, hold a reference to the datacontrol
    if (isPushDataChangeEvents())
    {
      pinDataControl(true);
      ADSLoggerFactory.initialize();
    }
  }
  
  /**
   * Synchronized so two callers cannot both find the cache empty and each create a separate model.
   * Order: use the cached field, else restore from state, else create only when create is true;
   * with create false the result may be null.
   */
  protected synchronized DataModel getDataModel(boolean create)
  {
    m_logger.entering(getClass().getName(), "getDataModel");
    
    // restore the data model from the binding state, creating it if requested
    if (m_dataModelCache == null)
    {
      m_dataModelCache = (DataModel)getStateObject(DATA_MODEL);
 
      if (null == m_dataModelCache && create)
        createDMCache();
        
      // A model coming from state or freshly built gets this binding set as its hier binding each
      // time it is loaded into the cache.
      if(m_dataModelCache instanceof BindingDataModel)
      {
        ((BindingDataModel)m_dataModelCache).setHierBinding(this);
      }
    }
      
    // Runs only when the block above still left the cache null, so creation is tried once more.
    if (m_dataModelCache == null && create)
    {
      createDMCache();
      if(m_dataModelCache instanceof BindingDataModel)
      {
        ((BindingDataModel)m_dataModelCache).setHierBinding(this);
      }
    } // end if
    
    m_logger.exiting(getClass().getName(), "getDataModel");
    return m_dataModelCache;
  }

  /**
   * A failure while building the director is reported, not thrown, and the instance is then
   * returned without that director.
   */
  protected DataModel createDataModel()
  {
    DataModel dm = createDataModelInstance();
    try
    {
      dm.setDataDirector(createCubeDataModel(null)); 
    }
    catch (Throwable t)
    {
      Utils.reportException(this, t, m_logger);
    }
    return dm;
  }

  abstract protected DataModel createDataModelInstance();
  
  
  @Override
  protected Object internalGet(String key)
  {
    // Asking for this key builds the data model if needed; it yields the paging model's query
    // descriptor, or null when the model is not a PagingModelProvider.
    if ("pivotFilterBarModel".equals(key))
    {
      DataModel dm = getDataModel();
      if (dm instanceof PagingModelProvider)
        return ((PagingModelProvider)dm).getPagingModel().getQueryDescriptor();
      return null;
    }
    
    return super.internalGet(key);
  }
  
  public boolean isADSLoggingEnabled()
  {
    return ADSLoggerFactory.isADSLoggingEnabled();
  }
  
  /**
   * Each writer accessor returns null, after reporting the exception, when the ADS logger factory
   * cannot supply a writer, so callers must check for null.
   */
  public PrintWriter getEncoderWriter()
  {
    try
    {
      return ADSLoggerFactory.getEncoderWriter(getFullName());
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
      return null;
    }
  }

  public PrintWriter getRawEncoderWriter()
  {
    try
    {
      return ADSLoggerFactory.getRawEncoderWriter(getFullName());
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
      return null;
    }
  }

  public PrintWriter getActiveDataUpdateEventWriter()
  {
    try
    {
      return ADSLoggerFactory.getActiveDataUpdateEventWriter(getFullName());
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
      return null;
    }
  }
  
  public void writeDataAccess(DataAccess dataAccess)
  {
    try
    {
      ADSLoggerFactory.writeDataAccess(getFullName(), dataAccess);
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
    }
  }
  
  public PrintWriter getExceptionWriter()
  {
    return _getExceptionWriter(false);
  }

  /**
   * logThrowable passes true, so a failure to get the exception writer while logging a throwable
   * is dropped instead of being reported again.
   */
  private PrintWriter _getExceptionWriter(boolean silentException)
  {
    try
    {
      return ADSLoggerFactory.getExceptionWriter(getFullName());
    }
    catch (Exception e)
    {
      if (!silentException)
        Utils.reportException(this, e, m_logger);
      return null;
    }
  }
  
  /**
   * Does nothing unless ADS logging is on and an exception writer is available.
   */
  public void logThrowable(Throwable t)
  {
    if (isADSLoggingEnabled())
    {
      PrintWriter pw = _getExceptionWriter(true);
      if (pw != null)
        t.printStackTrace(pw);
    }
  }

  @Override
  public int startEvents(int fromIndex)
  {
    // Under PUSH, the cubic definition and data access are built before events start, so updates
    // have a definition and data access to apply to; setNeedsClear is set in every case.
    if (getDataChangeEventPolicy() == DataControl.DataChangeEventPolicy.PUSH)
    {
      getCubicDefinition();
      getDataModel().getDataAccess();
    }
    setNeedsClear(true);

    if (isADSLoggingEnabled())
    {
      try
      {
        // Logged as "startActiveData:" plus the index, for example "startActiveData:5" when events
        // resume from index 5.
        ADSLoggerFactory.getActiveDataUpdateEventWriter(getFullName()).println("startActiveData:" + fromIndex);
      }
      catch (Exception e)
      {
        Utils.reportException(this, e, m_logger);
      }
    }
    return super.startEvents(fromIndex);
  }
  
  
  @Override
  public void stopEvents()
  {
    // The superclass stops events first; only then are the stop logged and the caches, including
    // the cached data model, dropped, so the next getDataModel goes back to binding state.
    super.stopEvents();
    
    if (isADSLoggingEnabled())
    {
      try
      {
        ADSLoggerFactory.getActiveDataUpdateEventWriter(getFullName()).println("stopActiveData");
      }
      catch (Exception e)
      {
        Utils.reportException(this, e, m_logger);
      }
    }
  
    clearStateManagerCaches();
  }
  
  /**
   * Creates an ActiveDataUpdateEvent from the given DataChangeEvent and ActiveDataModel
   * in order for listeners to receive the update.
   */
  @Override
  public ActiveDataUpdateEvent createActiveDataUpdateEvent(DataChangeEvent dataChangeEvent, ActiveDataModel source)
  {
    // The event is logged before any conversion, so it appears in the log even when no update
    // event is returned.
    logDataChangeEvent(dataChangeEvent);
    
    ActiveDataUpdateEvent activeDataUpdateEvent = null;
    
    // The event type follows the definition class: a transform definition always gets a
    // RowActiveDataEvent, a tree definition gets a TreeActiveDataEvent only when its change list
    // has entries, and anything else, or no class, yields null.
    if (m_definitionClass != null)
    {
      if (TransformDefinition.class.isAssignableFrom(m_definitionClass))
      {
        activeDataUpdateEvent = new RowActiveDataEvent(dataChangeEvent, this, source);
      }
      else if (TreeDefinition.class.isAssignableFrom(m_definitionClass))
      {
        TreeActiveDataEvent activeEvent = new TreeActiveDataEvent(dataChangeEvent, this, source);
        if (activeEvent.getChangeList() != null && !activeEvent.getChangeList().isEmpty())
        {
          activeDataUpdateEvent = activeEvent;
        }
      }
    }
    
    return activeDataUpdateEvent;
  }

  @SuppressWarnings("unchecked")
  protected void logDataChangeEvent(DataChangeEvent dataChangeEvent)
  {
    // The whole report is built in memory and written with a single println, so one event's lines
    // stay together in the log.
    StringWriter sw = new StringWriter();
    try
    {
      if (isADSLoggingEnabled())
      {
        PrintWriter pw = new PrintWriter(sw, true);
  
        pw.println("====================================");
        pw.println("Event ID:" + dataChangeEvent.getEventId());
        pw.println("Event Source:" + dataChangeEvent.getSource().toString());
        for (DataChangeEntry entry : dataChangeEvent.getChangeList())
        {
          pw.println("------------------------------------");
          pw.println(entry.getChangeType());
          // REFRESH entries print only their change type; others add key path, insert path and
          // attribute values.
          if (!DataChangeEntry.DataChangeType.REFRESH.equals(entry.getChangeType()))
          {
            pw.println("Path:" + Arrays.asList(entry.getKeyPath()));
            if (entry.getInsertKeyPath() != null)
              pw.println("Insert Path:" + Arrays.asList(entry.getInsertKeyPath()));
              
            String attributes[] = entry.getAttributeNames();
            if (attributes != null)
            {
              pw.println("Attributes:" + Arrays.asList(attributes));
              
              ArrayList values = new ArrayList();
              ArrayList formattedValues = new ArrayList();
              // Values and formatted values are gathered one per attribute name, and a getter
              // throwing UnsupportedOperationException leaves null, so the lists stay aligned with
              // the names: names [a, b] with b unsupported log as [v, null].
              for (int i = 0; i < attributes.length; i++)
              {
                Object value = null;
                Object formattedValue = null;
                try
                {
                  value = entry.getAttributeValue(attributes[i]);
                }
                catch (UnsupportedOperationException ex)
                {
                  // ignore; the value is logged as null
                }
                try
                {
                  formattedValue = entry.getFormattedAttributeValue(attributes[i]);
                }
                catch (UnsupportedOperationException ex)
                {
                  // ignore; the formatted value is logged as null
                }
                values.add(value);
                formattedValues.add(formattedValue);
              }
              
              pw.println("Values:" + values);
              pw.println("Formatted Values:" + formattedValues);
            }
          }
        }
        pw.println("====================================");
        
        String output = sw.toString();
        ADSLoggerFactory.getDataChangeEventWriter(getFullName()).println(output);
      }
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
    }
  }
  
  /**
   * The argument is not used; the answer depends only on whether the director, built on demand
   * with the data model, is a CommonDataModel.
   */
  public boolean isSupportedFetchConstraint(Class<?> fetchConstraintsClass)
  {
    DataModel dataModel = getDataModel();
    if (dataModel.getDataDirector() != null)
    {
      Class<? extends DataDirector> directorClass = dataModel.getDataDirector().getClass();
      if (CommonDataModel.class.isAssignableFrom(directorClass))
      {
        return true;
      }
    }
    return false;
  }
  
  private AsyncFetcher getAsyncFetcherInternal(final Object fetchConstraint)
  {
    // The anonymous fetcher reads the binding's current data model on each call, not at creation,
    // so it follows any model replaced by clearing.
    return new AsyncFetcher() 
    {
      @Override
      public boolean isFetched(AsyncFetch model, Object fetchConstraint)
      {
        DataAccess da = null;
        DataModel dataModel = FacesCubicBinding.this.getDataModel();
        if (dataModel != null)
        {
          DataDirector director = dataModel.getDataDirector();
          if (director instanceof CommonDataModel)
            da = ((CommonDataModel)director).getDataAccess(false);
        }

        // When the director gives no data access, or a CDF one, the cubic definition decides
        // whether the constrained range is fetched, and no definition means not fetched; any other
        // data access counts as fetched.
        if (da == null || da instanceof CDFDataAccessImpl)
        {
            if (getInternalCubicDefinition() != null)
            {
                return getInternalCubicDefinition().isFetched(fetchConstraint);
            }
            else
            {
                return false;
            }
        }
        
        return true;
      }


      // Captured on the calling thread so the fetch, possibly on another thread, can run under the
      // same ADFContext.
      public Object getFetchContext(AsyncFetch model, Object fetchConstraint)
      {
        return ADFContext.getCurrent();
      }
      

      public Object fetch(AsyncFetch model, Object fetchConstraint, Object fetchContext)
      {
        ADFContext adfContext = (ADFContext)fetchContext;
        // The captured context is current only while the fetch runs; the finally block removes it
        // even if the fetch throws.
        adfContext.setAsCurrent();
        Object result = null;
        try
        {
          // now fetch
          result = fetch(model, fetchConstraint);
        }
        finally
        {
          adfContext.removeAsCurrent();
        }

        return result;
      }

      // Actual work
      
      public Object fetch(AsyncFetch model, Object fetchConstraint)
      {
        // Expects a CommonDataModel director, the case isSupportedFetchConstraint reports as
        // supported, and asks it for data access with true.
        DataModel dataModel = FacesCubicBinding.this.getDataModel();

        return ((CommonDataModel)dataModel.getDataDirector()).getDataAccess(true);
      }
    };    
  }
  
  public AsyncFetcher getAsyncFetcher(Object fetchConstraint)
  {
    // With the immediate render hint no fetcher is given, so data is loaded during rendering
    // rather than asynchronously.
    DCIteratorBinding.RenderHintTypes hint = getIteratorRenderHint();
    if (hint == DCIteratorBinding.RenderHintTypes.immediate)
    {
      return null;
    }
    return getAsyncFetcherInternal(fetchConstraint);
  }
  
  /**
   * Returns the QDR for the given key path.
   */                                        
  public QDR getQDR(Object[] keyPath)
  {
      CubicDefinition projection = getCubicDefinition();
      if(TransformDefinition.class.isAssignableFrom(projection.getClass()))
      {
          TransformDefinition td = (TransformDefinition)projection;
          if(keyPath != null && keyPath.length > 0)
          {
              String token = td.getKeyPathManager().getToken(keyPath);
              QDRLite qdrLite = (QDRLite)td.getTokenMap().get(token);
              if(qdrLite != null)
                  return qdrLite.getQDR();    
          }                 
      }
      else if(TreeDefinition.class.isAssignableFrom(projection.getClass()))
      {
          TransformNode node = (TransformNode)findNodeByDCEPath(keyPath);
          if(node != null)
          {
              return node.getQDR();
          }
          else
          {                         
              if(keyPath != null && keyPath.length > 1 && keyPath[0] == null)
              {
                  Object [] masterKey = new Object[keyPath.length - 1];
                  System.arraycopy(keyPath, 1, masterKey, 0, masterKey.length);
                  return getQDR(masterKey);
              }
          }
      }   
      return null;
  }
    
  /**
   * Returns the layers for the given key path.
   */
  public ArrayList<String> getLayers(Object[] keyPath)
  {
      CubicDefinition projection = getCubicDefinition();
      if(TransformDefinition.class.isAssignableFrom(projection.getClass()))
      {
          return null;
      }
      else if(TreeDefinition.class.isAssignableFrom(projection.getClass()))
      {
          TransformNode node = (TransformNode)findNodeByDCEPath(keyPath);
          if(node != null)
          {
              ArrayList<String> layers = new ArrayList<String>();
              try
              {
                  layers.add((String)node.getLayer().getValue());
              }
              catch(Exception e)
              {
                Utils.reportException(this, e, m_logger);
              }
              return layers;
          }
      } 
      return new ArrayList<String>();
  }
  

  /**
   * True only when the data model, built on demand, reports ADS type 2; a null model gives false.
   */
  public boolean isADS2()
  {
    DataModel dataModel = getDataModel();
    if (dataModel != null)
    {
      int adsType = dataModel.getADSType();
      return adsType == 2; 
    }
    else
      return false;
  }

  @Override
  protected void clearStateManagerCaches()
  {
    // Dropping only the cached field leaves recovery to getDataModel, which reads the binding
    // state before creating anything.
    super.clearStateManagerCaches();
    m_dataModelCache = null;
  }
  
  /**
   * All metadata questions go to the binding's own getAttribute, so tree and other non-transform
   * definitions share its rules.
   */
  private class TreeModelInfoProviderImpl implements ModelInfoProvider
  {
    @Override
    public String getAttribute(String layer, String metadataType)
    {
      return FacesCubicBinding.this.getAttribute(layer, metadataType);
    }
  }

  /**
   * Each call asks the binding for the current cubic definition and casts it to TreeDefinition, so
   * this provider must only be used while the definition is a tree.
   */
  private class TreeCubicModelInfoProviderImpl implements CubicModelInfoProvider
  {
    private final TreeDefinition getTreeDefinition()
    {
      return (TreeDefinition)FacesCubicBinding.this.getCubicDefinition();
    }
    
    private QDRLite getQDRLite(Object[] keyPath)
    {
      if (keyPath != null)
      {
        TreeDefinition td = getTreeDefinition();
        // The member QDR map is searched by value: the key path is wrapped as a list so it
        // compares element by element, and the QDR stored for it is returned.
        return (QDRLite)td.getMemberQDRMap().getKey(Arrays.asList(keyPath));
      }
      
      return null;
    }
    
    @Override
    public QDR getQDR(Object[] keyPath)
    {
      QDRLite qdr = getQDRLite(keyPath);
      if (qdr != null)
      {
        return qdr.getQDR();
      }
      
      return null;
    }

    @Override
    public ArrayList<String> getDataItems()
    {
      return FacesCubicBinding.this.getDataItems();
    }

    @Override
    public ArrayList<String> getUpdateableAttributes()
    {
      return FacesCubicBinding.this.getUpdateableAttributes();
    }

    @Override
    public ArrayList<String> getLayers(Object[] keyPath)
    {
      TreeDefinition td = getTreeDefinition();
      
      // For trees, only 1 layer per key path length
      String layerName = td.findLayerNameByKeyPathLength(keyPath.length);
      ArrayList<String> layers = new ArrayList<String>();
      layers.add(layerName);
      return layers;
    }

    @Override
    public void keyPathInserted(Object[] keyPath, Map<String, Object> attrs)
    {
      // A key path that already has a QDR is left alone, so inserting it twice neither duplicates
      // nor overwrites its entry.
      if (getQDRLite(keyPath) != null)
      {
        // This member is already indexed; don't index it twice
        return;
      }
      
      // See if this keyPath has a parent by dropping the first key in the keyPath
      TreeDefinition td = getTreeDefinition();
      // The first key is the member's own, so dropping it gives the parent path: [child, parent]
      // has parent [parent].
      Object[] masterKeyPath = Arrays.copyOfRange(keyPath, 1, keyPath.length);
      QDRLite qdr = getQDRLite(masterKeyPath);
      if (qdr == null)
      {
        // This member does not have any parents, so create the QDR from scratch
        qdr = new QDRLite(td.getDefinitionState().getDataLayer().getLayerName());
      }
      else
      {
        // This member has a parent that already has a QDR, so clone it and append to it
        try
        {
          // The parent's QDR is cloned so the member pair added below goes only into the child's
          // QDR.
          qdr = (QDRLite)qdr.clone();
        }
        catch(CloneNotSupportedException cnse)
        {
          Utils.reportException(FacesCubicBinding.this, cnse, m_logger);
        }
      }
      
      // Finally, add this member and its QDR to the QDR map
      String layerName = td.findLayerNameByKeyPathLength(keyPath.length);
      // The member is indexed only if its depth maps to a layer whose definition has a value
      // attribute; otherwise the key path gets no QDR.
      if (layerName != null)
      {
        LayerDefinition layerDef = td.getDefinitionState().getLayerDefinitionByDefName(layerName);
        if (layerDef != null)
        {
          String valueAttr = layerDef.getValueAttribute();
          if (valueAttr != null)
          {
            // The member value is taken from the inserted attributes by the layer's value
            // attribute; a missing value is stored as a null member.
            Object value = attrs.get(valueAttr);
            String strValue = (value == null ? null : value.toString());
            qdr.addDimMemberPair(layerName, strValue);
            td.getMemberQDRMap().put(qdr, Arrays.asList(keyPath));
          }
        }
      }
    }

    @Override
    public void keyPathRemoved(Object[] keyPath)
    {
      // Only this key path's entry is removed; entries for its children in the member QDR map are
      // not touched.
      QDRLite qdr = getQDRLite(keyPath);
      if (qdr != null)
      {
        TreeDefinition td = getTreeDefinition();
        td.getMemberQDRMap().remove(qdr);
      }
    }
  }
  
  /**
   * The definition state is taken once at construction, so later label lookups use that state even
   * if the binding's definition is replaced.
   */
  private class RowsetModelInfoProviderImpl implements ModelInfoProvider
  {
    RowsetDefinitionState m_defState;
    
    public RowsetModelInfoProviderImpl()
    {
      TransformDefinition td = (TransformDefinition)FacesCubicBinding.this.getCubicDefinition();
      m_defState = td.getDefinitionState();
    }
    
    @Override
    public String getAttribute(String layer, String metadataType)
    {
      // Only label-like metadata is answered; any other type, or an unknown layer, gives null.
      if (metadataType.equals("label") || metadataType.equals("mediumName") || metadataType.equals("shortName"))
      {
        LayerDefinition layerDef = m_defState.getLayerDefinitionByLayerName(layer);
        if (layerDef != null)
        {
          // Fall back to the value attribute when there is no label attribute
          String labelAttr = layerDef.getLabelAttribute();
          // A null or empty label attribute falls back to the value attribute unless that is
          // "__ArtificialLayer", in which case the null or empty label is returned as is.
          if (labelAttr == null || labelAttr.equals(""))
          {
            String valueAttr = layerDef.getValueAttribute();

            // The artificial layer is never used as a label
            if(!"__ArtificialLayer".equals(valueAttr))
              labelAttr = valueAttr;
          }
          return labelAttr;
        }
      }
      
      return null;
    }
  }
  
  /**
   * Built from a snapshot of the transform definition: data items, updatable attributes, layout
   * and data layer name are read once in the constructor.
   */
  private class RowsetCubicModelInfoProviderImpl implements CubicModelInfoProvider
  {  
    ArrayList<String> m_dataItems;
    ArrayList<String> m_updateableAttributes;
    HashMap<String,QDRLite> m_tokenMap;
    KeyPathManager m_keyPathManager;
    HashMap<QDRLite, TreeSet<Integer>> m_collisionMap;
    String[][] m_layout;
    String m_dataLayer = null;
    
    @SuppressWarnings("unchecked")
    public RowsetCubicModelInfoProviderImpl(boolean clone)
    {
      // Take the necessary items from the Transform Definition, cloning them if requested
      m_dataItems = FacesCubicBinding.this.getDataItems();
      m_updateableAttributes = FacesCubicBinding.this.getUpdateableAttributes();
      TransformDefinition td = (TransformDefinition)FacesCubicBinding.this.getCubicDefinition();
      m_tokenMap = td.getTokenMap();
      m_keyPathManager = td.getKeyPathManager();
      // The collision map is always copied once here and copied again when clone is true. Without
      // clone, inserts and removals change the token map and key-path manager shared with the
      // definition.
      m_collisionMap = (HashMap<QDRLite, TreeSet<Integer>>)td.getCollisionMap().clone();
      m_layout = td.getLayout();
      try
      {
        // The data layer's value becomes the name kept out of QDR pairs; if it cannot be read, it
        // stays null and the error is reported.
        m_dataLayer = (td.getDataLayer() != null ? td.getDataLayer().getValue().toString() : null);
      }
      catch (Exception e)
      { 
        Utils.reportException(FacesCubicBinding.this, e, m_logger);
      }
      if (clone)
      {
        m_tokenMap = (HashMap<String, QDRLite>)m_tokenMap.clone();
        m_keyPathManager = (KeyPathManager)m_keyPathManager.clone();
        m_collisionMap = (HashMap<QDRLite, TreeSet<Integer>>)m_collisionMap.clone();
      }
    }
    
    @Override
    public QDR getQDR(Object[] keyPath)
    {
      if ((keyPath != null) && (keyPath.length > 0))
      {
        String token = m_keyPathManager.getToken(keyPath);
        QDRLite qdrLite = m_tokenMap.get(token);
        if (qdrLite != null)
          return qdrLite.getQDR();
      }      
      return null;
    }
    
    @Override
    public ArrayList<String> getDataItems()
    {  
      return m_dataItems;
    }
    
    @Override
    public ArrayList<String> getUpdateableAttributes()
    {  
      return m_updateableAttributes;
    }
    
    @Override
    public ArrayList<String> getLayers(Object[] keyPath)
    {  
      return null;
    }

    /**
     * Builds the QDR from the inserted attributes, one pair per layout layer except the artificial
     * and data layers, then maps the key path's token to it. Each such layer must have a non-null
     * attribute value, since toString is called on it.
     */
    @Override
    public void keyPathInserted(Object[] keyPath, Map<String, Object> attrs)
    {
      QDRLite qdr = new QDRLite(m_dataLayer);
      
      boolean hasArtificial = false;
      for(int edge = 0; edge < m_layout.length; edge++)
      {
        for(int layer = 0; layer < m_layout[edge].length; layer++)
        {
          String strLayer = m_layout[edge][layer];
          if("__ArtificialLayer".equals(strLayer))
          {
            hasArtificial = true;
          }
          else if(!(strLayer.equals(m_dataLayer)))
          {
            qdr.addDimMemberPair(strLayer, attrs.get(strLayer).toString());
          }
        }
      }
      
      // The collision index is computed on the QDR before the artificial pair is added: with
      // layout {{Region, __ArtificialLayer}, {Measure}} and data layer Measure, rows with
      // Region=East share the key Region=East and get indexes from the collision map.
      if(hasArtificial)
      {
        Integer count = Utils.getCollisionIndex(m_collisionMap, qdr);
        qdr.addDimMemberPair("__ArtificialLayer", count.toString());
      }
   
      String token = m_keyPathManager.getToken(keyPath);
      m_tokenMap.put(token, qdr);
      
    }

    @Override
    public void keyPathRemoved(Object[] keyPath)
    {
      // The token is removed from the key-path manager and then used to drop its QDR from the
      // token map, so that key path no longer resolves.
      String token = m_keyPathManager.removeToken(keyPath);
      QDRLite qdr = m_tokenMap.remove(token);
      if (qdr != null)
      {
        try
        {
          // A copy is edited, so the removed QDR object keeps its artificial pair for any other
          // holder.
          qdr = (QDRLite)qdr.clone();
        }
        catch(CloneNotSupportedException e)
        {
          Utils.reportException(FacesCubicBinding.this, e, m_logger);
        }
        Object member = qdr.getDimMember("__ArtificialLayer");
        if (member != null)
        {
          Integer count = Integer.valueOf(member.toString());
          // The artificial pair is stripped before releasing, so the collision index is freed
          // under the same key that keyPathInserted used to get it.
          qdr.removeDimMemberPair("__ArtificialLayer");
          Utils.removeCollisionIndex(m_collisionMap, qdr, count);
        }
      }
    }
  }
  
  public boolean isRangeLocallyAvailable(DataCellIndex cellIndex, int rowCount, int columnCount)
  {
    // Unlike getAsyncFetcher, this ignores the render hint; the cell index and counts form the
    // fetch constraint. Since the internal fetcher is never null, the result always comes from
    // isFetched.
    Object fetchConstraint = new AsyncFetchObject(cellIndex.getRow(), cellIndex.getColumn(), rowCount, columnCount);
    AsyncFetcher af = getAsyncFetcherInternal(fetchConstraint);
    if (af != null)
    {
      return af.isFetched(this, fetchConstraint);
    }
    
    return true;
  }

  public ActiveDataModel.ActiveDataPolicy getActiveDataPolicy()
  {
    DataControl.DataChangeEventPolicy policy = getDataChangeEventPolicy();
    // POLL and PUSH both map to ACTIVE; any policy not listed throws IllegalArgumentException.
    switch (policy)
    {
    case NONE: return ActiveDataModel.ActiveDataPolicy.STATIC;
    case POLL:
    case PUSH: return ActiveDataModel.ActiveDataPolicy.ACTIVE;
    case PPR:  return ActiveDataModel.ActiveDataPolicy.PPR;
    default: throw new IllegalArgumentException("Unknown DataChangeEventPolicy"+policy);
    }
  }

  public String getAttribute(String layer, String metadataType) 
  {
    CubicDefinition definition = getCubicDefinition();
    // Transform definitions answer only label-like types, through their label mapping; tree
    // definitions also answer "value" with the layer's value attribute.
    if (TransformDefinition.class.isAssignableFrom(definition.getClass()))
    {
      if (metadataType.equals("label") || metadataType.equals("mediumName") || metadataType.equals("shortName"))
      {
        return ((TransformDefinition)definition).getLabelMapping(layer);
      }
    }
    else if (TreeDefinition.class.isAssignableFrom(definition.getClass()))
    {
      TreeDefinition td = (TreeDefinition)definition;
      LayerDefinition layerDef = td.getDefinitionState().getLayerDefinitionByDefName(layer);
      if (layerDef != null)
      {
        if (metadataType.equals("label") || metadataType.equals("mediumName") || metadataType.equals("shortName"))
        {
          String labelAttr = layerDef.getLabelAttribute();
          // A null label attribute falls back to the value attribute; an empty one does not,
          // unlike the rowset provider.
          return (labelAttr == null ? layerDef.getValueAttribute() : labelAttr);
        }
        else if (metadataType.equals("value"))
        {
          return layerDef.getValueAttribute();
        }
      }
    }
    return null;
  }
  
  // Always creates a fresh instance
  public ModelInfoProvider getModelInfoProvider()
  {
    // Any definition that is not a TransformDefinition gets the tree provider.
    CubicDefinition def = getCubicDefinition();
    if (def instanceof TransformDefinition)
    {
      return new RowsetModelInfoProviderImpl();
    }
    else
    {
      return new TreeModelInfoProviderImpl();
    }
  }

  // Always creates a fresh instance
  public CubicModelInfoProvider getCubicModelInfoProvider()
  {
    CubicDefinition def = getCubicDefinition();
    if (def instanceof TransformDefinition)
    {
      TransformDefinition td = (TransformDefinition)def;
      // Clone is requested only when push is disabled; with push, this provider's inserts and
      // removals change the definition's token map and key-path manager directly.
      return new RowsetCubicModelInfoProviderImpl(!td.isPushEnabled());
    }
    else
    {
      return new TreeCubicModelInfoProviderImpl();
    }
  }

  public boolean isConvertEnabled()
  {
    CubicDefinition def = getCubicDefinition();
    if (def instanceof TransformDefinition)
    {
      // A transform definition with no definition state falls through to the default of true.
      RowsetDefinitionState defState = ((TransformDefinition)def).getDefinitionState();
      if (defState != null)
      {
        return defState.isConvertEnabled();
      }
    }
    // Other definitions always convert
    return true;
  }

  public CommonDataModel getCommonDataModel(boolean create)
  {
    // With create false this can return null when no model exists yet; null is also returned when
    // the director is not a CommonDataModel.
    DataModel dataModel = getDataModel(create);
    if (dataModel != null)
    {
      DataDirector dd = dataModel.getDataDirector();
      if (dd instanceof CommonDataModel)
        return (CommonDataModel)dd;
    }
    return null;
  }

  /**
   * Key under which the data model is stored in, and restored from, the binding state.
   */
  static private final String DATA_MODEL = "dataModel";

  /**
   * Null after clearStateManagerCaches until getDataModel restores or creates the model.
   */
  private DataModel m_dataModelCache;

  private final static ADFLogger m_logger = ADFLogger.createADFLogger(FacesCubicBinding.class);
  
}
