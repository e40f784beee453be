package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;

import oracle.adf.model.DataControl;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.faces.bi.model.GeoObject;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adf.view.rich.model.AsyncFetch;
import oracle.adf.view.rich.model.AsyncFetcher;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManager;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManagerProvider;
import oracle.adfinternal.model.dvt.binding.common.NoConversionBinding;
import oracle.adfinternal.model.dvt.binding.common.ThrowableLogger;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapBinding;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDataItem;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDefinitionState;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapGeoCode;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLatLong;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLocation;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.view.faces.bi.activedata.ADSLoggerProvider;
import oracle.adfinternal.view.faces.dvt.activedata.ADSLoggerFactory;
import oracle.adfinternal.view.faces.dvt.activedata.GeoMapPointThemeActiveDataEvent;
import oracle.adfinternal.view.faces.dvt.model.binding.common.ActiveBinding;
import oracle.adfinternal.view.faces.dvt.model.binding.common.BindingDataModel;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.adfinternal.view.faces.model.binding.FacesCtrlActiveBinding;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.dss.util.DataAccess;
import oracle.dss.util.Utility;
import oracle.javatools.mt.annotation.CodeSharingSafe;
import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

@CodeSharingSafe("StaticInitializer")
public class FacesGeoMapBinding extends GeoMapBinding
                                implements AsyncFetch, ActiveBinding, ADSLoggerProvider,
                                FacesCtrlActiveBinding, ThrowableLogger, KeyPathManagerProvider, NoConversionBinding
{
  private static final String DATA_MODEL = "dataModel";

  // Gives each client key a value that corresponds to the in memory key path.
  private KeyPathManager m_keyPathManager = new KeyPathManager();

  private static final ADFLogger m_logger = ADFLogger.createADFLogger(FacesGeoMapBinding.class);

  private ActiveGeoMapDataModel m_dataModelCache;

  @CodeSharingSafe("StaticField")
  private static HashMap<String, String> m_geoCodeTypes = new HashMap<String, String>();
  static 
  {
    // Keys are the geocode type strings from the definition; values are the type names passed to
    // NodeGeocodedObject. Types missing here behave as having no geocode.
    m_geoCodeTypes.put("us_form_1", "GeocodeType_US_FORM1");
    m_geoCodeTypes.put("us_form_2", "GeocodeType_US_FORM2");
    m_geoCodeTypes.put("gen_form_2", "GeocodeType_GEN_FORM2");
    m_geoCodeTypes.put("gdf_form_2", "GeocodeType_GDF_FORM2");
    m_geoCodeTypes.put("unformatted", "GeocodeType_UNFORMATTED");
  }
  
  public boolean isConvertEnabled() 
  {
    return this.getDefinitionState().isConvertEnabled();
  }
  
  /**
   * getDataModel() returns the data model instance for the given binding.
   * If no data model currently exists a new instance is created.
   */
  @Override
  public ActiveGeoMapDataModel getDataModel()
  {
    return this.getDataModel(true);
  }

  /**
   * getDataModel() returns the data model instance for the given binding.
   * If no data model currently exists a new instance is created.
   *
   * @param create specified if a data model should be created if it doesn't exist
   */
  protected synchronized ActiveGeoMapDataModel getDataModel(boolean create)
  {
    if (m_dataModelCache == null)
    {
      // The field is only a per-instance cache of the state object stored under DATA_MODEL, so a
      // model saved in binding state is reused before a new one is built.
      m_dataModelCache = (ActiveGeoMapDataModel) getStateObject(DATA_MODEL);
      // With create false a missing model stays null; callers such as updateValuesFromRows rely on
      // this to avoid building a model just to clear it.
      if ((null == m_dataModelCache) && create)
      {
        m_dataModelCache = new ActiveGeoMapDataModel();
        setStateObject(DATA_MODEL, m_dataModelCache);

        // initialize the data change listener if necessary
        if (isPushDataChangeEvents())
        {
          // make sure the data control is not garbage collected because active
          // data with push event policy requires it constantly
          pinDataControl(true);

          // Initialize the ADS Data Factory so it is available when it is needed
          ADSLoggerFactory.initialize();
        }

      }
      // check if hierbinding has not been set, if not, set it
      if (m_dataModelCache instanceof BindingDataModel)
      {
        // Runs whether the model was just created or read from state, so a model restored from
        // state is re-attached to this binding.
        m_dataModelCache.setHierBinding(this);
      }
    }

    return m_dataModelCache;
  }

  @Override
  public int startEvents(int fromIndex)
  {
    // Touching the definition state and the data model here registers their listeners before
    // events start; without it the first pushed changes could arrive with no listener in place.
    if (getDataChangeEventPolicy() == DataControl.DataChangeEventPolicy.PUSH)
    {
      // Access the state object to add push data change listener
      getDefinitionState();

      // Access the model to add active listener
      getDataModel().getArrayList();
    }
    
    // clear row cache
    setNeedsClear(true);
    
    // The row cache is flagged for clearing before the superclass starts events, so the first
    // delivery is built from fresh rows.
    return super.startEvents(fromIndex);
  }

  @Override
  public void stopEvents() 
  {
    // Events are stopped first and the caches cleared after; the next getDataModel call then
    // reloads the model from state or creates it again.
    super.stopEvents();

    // clear cached state when events are stopped to prevent stale data from hanging around
    clearStateManagerCaches();
    
  }
  
  /**
   * A null attribute name yields null, so optional definition items such as an unset category need
   * no check at the caller.
   */
  Object _resolveAttribute(JUCtrlHierNodeBinding node, String attribute)
  {
    if(attribute == null)
      return null;
    
    Object unformattedValue = node.getAttributeValue(node.getAttributeIndexOf(attribute));
    return Utils.convertToJavaValueIfNecessary(this, unformattedValue);
  }

  /**
   * Returns the formatted text when formatting succeeds; otherwise only a String raw value is
   * returned as is, and any other type gives null rather than its toString.
   */
  String _resolveFormattedAttribute(JUCtrlHierNodeBinding node, String attribute)
  {
    if(null == attribute)
      return null;
    
    AttributeDef def = findAttributeDef(attribute);

    Object value = _resolveAttribute(node, attribute);
    // try to format attribute value. If we can't format the value then we 
    // just return it as a string.
    try
    {
      String formatValue = Utils.getFormattedJavaValue(value, def, getLocaleContext(), false);
      if(formatValue != null)
        return formatValue;
    }
    catch(Exception e)
    {
      // A formatting failure is reported but not rethrown, so one bad value does not stop the rest
      // of the map from rendering.
      Utils.reportException(this, e, m_logger);
    }
    
    return (value instanceof String) ? value.toString() : null;
  }
  
  /**
   * Returns null for null or non-numeric values, so callers must treat null as "no coordinate or
   * number" rather than zero.
   */
  Double _getDouble(Object o)
  {
    o = Utility.getJavaValue(o);
    if( o != null && Number.class.isAssignableFrom(o.getClass()) )
      return ((Number)o).doubleValue();
    else
      return null;
  }

  String _getString(Object o)
  {
    if( o != null)
      return o.toString();
    else
      return null;
  }

  
  /**
   * The index argument is ignored; the key depends only on the node's key path, so the same row
   * keeps its client key when its position changes.
   */
  protected String getClientKey(JUCtrlHierNodeBinding curNode, int index)
  {
    // The client key is the token the key path manager assigns to the node's key path
    return m_keyPathManager.getToken(curNode.getKeyPath());
  }
  
  /**
   * The lookup is by client key token; a token issued before the rows changed may find no node,
   * and null is returned.
   */
  public Key getKey(String clientKey)
  {
    JUCtrlHierNodeBinding node = Utils.getNode(clientKey, this, -1);
    if(node != null)
      return node.getRowKey();
    
    // Return null if node does not exist since the map state has changed
    return null;
  }
  
  AttributeDef[] getKeyAttributeDefs()
  {
    return getIteratorBinding().getViewObject().getKeyAttributeDefs();
  }

  /**
   * Sets the properties of the passed in properties against the properties of
   * the GeoMapDefinitionState. It returns the GeoCodeType, which is used to
   * determine which NodeGeoCodedObject to use.
   * 
   * @param properties      a HashMap to be populated
   * @return                the GeoCodeType
   */
  protected String populateKeyProperties(HashMap<String, String> properties)
  {
    String geoCodeType = null;

    GeoMapDefinitionState defState = this.getDefinitionState();
    if(defState.getLocation() != null)
    {
      GeoMapLocation geoMapLocation = defState.getLocation();
      geoMapLocation.populateKeyProperties(properties);
      m_logger.finer(this.getClass().getName(), "populateKeyProperties", geoMapLocation.toString());
    }
    else if(defState.getLatLong() != null)
    {
      GeoMapLatLong geoMapLatLong = defState.getLatLong();
      geoMapLatLong.populateKeyProperties(properties);
      m_logger.finer(this.getClass().getName(), "populateKeyProperties", geoMapLatLong.toString());
    }
    else if(defState.getGeoCode() != null)
    {
      GeoMapGeoCode geoCode = defState.getGeoCode();
      geoCode.populateKeyProperties(properties);
      geoCodeType = m_geoCodeTypes.get(geoCode.getType());
      m_logger.finer(this.getClass().getName(), "populateKeyProperties", geoCode.toString());
    }
    
    return geoCodeType;
  }
  
  /**
   * Returns null when there is no root node or it has no children, and an empty list when the root
   * has zero children, so callers must handle both.
   */
  public ArrayList createArrayList()
  {
    if(getRootNodeBinding() != null)
    {
      ArrayList nodes = getRootNodeBinding().getChildren();
      if(nodes != null)
      {
        GeoMapDefinitionState defState = this.getDefinitionState();
        ArrayList<NodeGeoRowObject> arrList = new ArrayList<NodeGeoRowObject>();

        String[] dataAttrs = null;
        String[] dataNames = null;
        ArrayList<GeoMapDataItem> dataAttrsList = defState.getDataItems();
        
        if(dataAttrsList != null)
        {
          // dataAttrs and dataNames are parallel arrays: entry i of each comes from data item i.
          // They stay null when the definition has no data items.
          dataAttrs = new String[dataAttrsList.size()];
          dataNames = new String[dataAttrsList.size()];
          for(int i = 0; i < dataAttrsList.size(); i++)
          {
            GeoMapDataItem item = dataAttrsList.get(i);
            dataAttrs[i] = item.getValue();
            dataNames[i] = item.getLabel();
            // If label is an expression then evaluate it so we can get the actual
            // value of the label
            if(Utils.isElExpr(dataNames[i]))
            {
              Object evaluated = Utils.evaluateExpression(getBindingContainer(), dataNames[i]);
              // A label expression that evaluates to null becomes an empty string, so no label is
              // ever null after this step.
              dataNames[i] = (evaluated == null) ? new String() : evaluated.toString();
            }
            m_logger.finer(this.getClass().getName(), "createArrayList", item.toString());
          }
        }
      
        NodeGeoRowObject row = null;
        HashMap<String, String> properties = new HashMap<String, String>();        
        // Key properties and the geocode type are computed once and shared by every row, since
        // they come from the definition and not from the row.
        String geoCodeType = populateKeyProperties(properties);

        for(int i = 0; i < nodes.size(); i++)
        {
          JUCtrlHierNodeBinding curNode = (JUCtrlHierNodeBinding)nodes.get(i);
          // use the node's key
          String token = m_keyPathManager.getToken(curNode.getKeyPath());
          GeoObject geoObject = null;
          if(geoCodeType == null)
            geoObject = new NodeGeoObject(this, token, i, properties);
          else
            geoObject = new NodeGeocodedObject(geoCodeType, this, token, i, properties);

          // geoObject is always non-null here because both branches construct an object.
          if(geoObject != null)
          {
            String categoryAttr = defState.getCategory();
            row = new NodeGeoRowObject(geoObject, this, token, dataAttrs, dataNames, categoryAttr);
            arrList.add(row);
          }
        }
        
        return arrList;
      }
    }
    
    return null;
  }
  
  @Override
  public void updateValuesFromRows(Row[] rows, boolean clear)
  {
    m_logger.entering(this.getClass().getName(), "updateValuesFromRows", clear);
    super.updateValuesFromRows(rows, clear);

    // The data has changed so clear the data model. The data model will recache the data on the
    // next poll.
    ActiveGeoMapDataModel dataModel = getDataModel(false);
    // The model is cleared only on a full clear and only if one already exists;
    // getDataModel(false) avoids creating one as a side effect.
    if(clear && dataModel != null)
    {
      dataModel.clearArrayList();
    }
    
    m_logger.exiting(this.getClass().getName(), "updateValuesFromRows", clear);
  }

  /**
   * This is the <code>AsyncFetch</code> implementation method. In the default 
   * implementation it always return <code>true</code>.
   * @param fetchConstraintsClass the parameter class type
   * @return always <code>true</code>
   */
  public boolean isSupportedFetchConstraint(Class<?> fetchConstraintsClass)
  {
    // Every fetch constraint type is accepted.
    return true;
  }


  /**
   * Returns an instance of GeoMapPointThemeActiveDataEvent.
   */
  @Override
  public ActiveDataUpdateEvent createActiveDataUpdateEvent(DataChangeEvent source,
                                                           ActiveDataModel map)
  {
    logDataChangeEvent(source);
    return new GeoMapPointThemeActiveDataEvent(source, this, map);
  }

  protected void logDataChangeEvent(DataChangeEvent eventSource)
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw;
    String output;
    
    try
    {
      // if ADS data set logging is enabled
      if (isADSLoggingEnabled())
      {
        // The StringWriter buffers the whole event so it goes to the event writer as one block;
        // when ADS logging is off the method returns before doing any formatting work.
        pw = new PrintWriter(sw, true);
      }
      else
      {
        return;
      }
      
      pw.println("====================================");
      pw.println("Event ID:" + eventSource.getEventId());
      pw.println("Event Source:" + eventSource.getSource().toString());
      
      for (DataChangeEntry entry : eventSource.getChangeList())
      {
        pw.println("------------------------------------");
        pw.println(entry.getChangeType());
                      
        // Refresh entries carry no key path or attributes, so only the change type is printed for
        // them.
        if (!DataChangeEntry.DataChangeType.REFRESH.equals(entry.getChangeType()))
        {
          pw.println("Path:" + java.util.Arrays.asList(entry.getKeyPath()));
          
          if (entry.getInsertKeyPath() != null)
            pw.println("Insert Path:" + java.util.Arrays.asList(entry.getInsertKeyPath()));
          
          // Print the attribute names and values that have changed.

          String[] attributes = entry.getAttributeNames();
          if (attributes != null) 
          {
            java.util.List listAtts = java.util.Arrays.asList(attributes);
            pw.println("Attributes:" + listAtts);
            ArrayList values = new ArrayList();
            ArrayList formattedValues = new ArrayList();
            for (int i = 0; i < attributes.length; i++)
            {
              Object value = null;
              Object formattedValue = null;
              try
              {
                // Entries may not support attribute values; the value stays null so the values
                // list stays aligned with the attribute names.
                value = entry.getAttributeValue(attributes[i]);    
              }
              catch (UnsupportedOperationException e)
              {
                // No value for this attribute 
              }
            
              try
              {
                formattedValue = entry.getFormattedAttributeValue(attributes[i]);    
              }
              catch (UnsupportedOperationException e)
              {
                // No formatted value for this attribute 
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
      
      output = sw.toString();


      PrintWriter eventSW = ADSLoggerFactory.getDataChangeEventWriter(getFullName());
      eventSW.println(output);
    }
    catch (Exception e)
    {
      // Logging failures are reported and swallowed so they never interrupt delivery of the active
      // data event.
      Utils.reportException(this, e, m_logger);
    }
  }

  public AsyncFetcher getAsyncFetcher(Object fetchConstraint)
  {
    DCIteratorBinding.RenderHintTypes hint = getIteratorRenderHint();
    // An immediate render hint means the data is rendered inline, so no async fetcher is offered.
    if (hint == DCIteratorBinding.RenderHintTypes.immediate)
      return null;
    
    return new AsyncFetcher()
    {
      @Override
      public boolean isFetched(AsyncFetch model, Object fetchConstraint)
      {
        // Passing false checks whether the list is already built without building it.
        return ((getDataModel().getArrayList(false) != null));
      }
      public Object getFetchContext(AsyncFetch model, Object fetchConstraint)
      {
        return ADFContext.getCurrent();
      }
      
      public Object fetch(AsyncFetch model, Object fetchConstraint, Object fetchContext)
      {
        Object result = null;
        ADFContext adfContext = (ADFContext)fetchContext;
        
        // The ADF context captured on the request thread is made current for the fetch thread and
        // is always removed in finally, even if the fetch throws.
        adfContext.setAsCurrent();
        try
        {
          result = fetch(model, fetchConstraint);
        }
        finally
        {
          adfContext.removeAsCurrent();
        }
        
        return result;
      }
      
      public Object fetch(AsyncFetch model, Object fetchConstraint)
      {
        return getDataModel().getArrayList(true);
      }
    };
  }


  @Override
  protected void clearStateManagerCaches()
  {
    super.clearStateManagerCaches();

    // reset/clear all supporting objects
    m_dataModelCache = null;
  }

  public void clearCaches()
  {
    // Clearing the key path manager invalidates every client key issued so far; getKey then
    // returns null for those tokens.
    m_keyPathManager.clear();
  }

  @Override
  public KeyPathManager getKeyPathManager()
  {
    return m_keyPathManager;
  }

  /**
   * Checks whether data set write is enabled.
   *
   * @return true if data set write is enabled - false, otherwise.
   */
  public boolean isADSLoggingEnabled()
  {
    return ADSLoggerFactory.isADSLoggingEnabled();
  }

  /**
   * Returns print writer for the data set. This methods returns <code>null</code>
   * if an error occurs during print writer initialization. 
   *
   * @return print writer for the data set.
   */
  public PrintWriter getEncoderWriter()
  {
    try
    {
      return  ADSLoggerFactory.getEncoderWriter(getFullName());
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
      return null;
    }
  }

 /**
  * Returns print writer for the raw data set. This methods returns <code>null</code>
  * if an error occurs during print writer initialization. 
  *
  * @return print writer for the data set.
  */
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

  /**
  * Returns print writer for the data update event. This methods returns <code>null</code>
  * if an error occurs during print writer initialization. 
  *
  * @return print writer for the data update event.
  * @see #isADSLoggingEnabled
  */
  public PrintWriter getActiveDataUpdateEventWriter()
  {
    try
    {
      return  ADSLoggerFactory.getActiveDataUpdateEventWriter(getFullName());
    }
    catch (Exception e)
    {
      Utils.reportException(this, e, m_logger);
      return null;
    }
  }
  
  /**
  * Writes <code>DataAccess</code> to the associated file.
  *
  * @param dataAccess to be written
  */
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
  
  /**
  * Returns print writer for the exception log. This methods returns <code>null</code>
  * if an error occurs during print writer initialization.
  *
  * @return print writer for the exception log.
  * @see #isADSLoggingEnabled
  */
  public PrintWriter getExceptionWriter()
  {
    return _getExceptionWriter(false);
  }

  private PrintWriter _getExceptionWriter(boolean silentException)
  {
    try
    {
      return ADSLoggerFactory.getExceptionWriter(getFullName());
    }
    catch (Exception e)
    {
      if(!silentException)
        Utils.reportException(this, e, m_logger);

      return null;
    }
  }

 /**
  * Logs supplied throwable to the exception log, if exception log is enabled.
  * If exception log is not enabled this method returns.
  *
  * @param t throwable to log
  */
  public void logThrowable(Throwable t)
  {
    // If ADS logging is enabled
    if (isADSLoggingEnabled())
    {
      // Failures here are silent so that logging a throwable cannot itself report another
      // exception.
      PrintWriter pw = _getExceptionWriter(true);
      if (pw != null)
      {
        t.printStackTrace(pw);
      }
    }
  }


  @Override
  protected JUCtrlHierNodeBinding createNodeBinding(JUCtrlHierNodeBinding parent, JUIteratorBinding iterBinding, JUCtrlHierTypeBinding typeBinding, Row row, boolean expandable)
  {
    return new FacesGeoMapNodeBinding(this, parent, iterBinding, typeBinding, row, expandable);
  }

  public void setActiveDataModel(AdfActiveDataModel model)
  {
    if (model instanceof ActiveGeoMapDataModel)
    {
      // Both the cache and the state object are replaced, so later lookups agree on the same
      // model. Any other model type is rejected.
      m_dataModelCache = (ActiveGeoMapDataModel)model;
      setStateObject(DATA_MODEL, m_dataModelCache);
    }
    else
    {
      throw new IllegalArgumentException("model must be an instance of ActiveGeoMapDataModel");
    }
  }
}
