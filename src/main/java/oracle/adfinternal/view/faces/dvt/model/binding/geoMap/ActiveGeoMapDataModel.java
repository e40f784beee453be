/*
 * Adapts a geographic map binding to the map component's data model by holding one
 * FacesGeoMapBinding and passing active-data, async-fetch, writer and logging calls either to it
 * or to a lazily built ActiveBindingActiveDataModelImpl. Click and selection events give a client
 * key, which the binding's key path manager turns into a key path and then a node, whose row
 * becomes current in its iterator. Row data is cached in m_arrList, filled on demand from the
 * binding and dropped when the binding asks for a clear or a new binding is set. An encoder
 * environment map hands out metadata and key-path providers built fresh from the binding's current
 * state. A binding must be set before most calls, since they dereference m_ctrlBinding.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import java.io.PrintWriter;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.AbortProcessingException;

import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.faces.bi.component.geoMap.DataContent;
import oracle.adf.view.faces.bi.event.MapClickActionEvent;
import oracle.adf.view.faces.bi.event.MapClickActionListener;
import oracle.adf.view.faces.bi.event.MapSelectionEvent;
import oracle.adf.view.faces.bi.event.MapSelectionListener;
import oracle.adf.view.faces.bi.model.GeoMapDataModel;
import oracle.adf.view.rich.event.ActiveDataListener;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adf.view.rich.model.AsyncFetch;
import oracle.adf.view.rich.model.AsyncFetcher;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManager;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDataItem;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapDefinitionState;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLatLong;
import oracle.adfinternal.model.dvt.binding.geoMap.GeoMapLocation;
import oracle.adfinternal.view.faces.bi.activedata.ADSLoggerProvider;
import oracle.adfinternal.view.faces.bi.activedata.DVTEncoderContext;
import oracle.adfinternal.view.faces.bi.activedata.MapModelInfoProvider;
import oracle.adfinternal.view.faces.bi.activedata.ModelInfoProvider;
import oracle.adfinternal.view.faces.dvt.model.binding.common.ActiveBindingActiveDataModelImpl;
import oracle.adfinternal.view.faces.dvt.model.binding.common.BindingDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.common.BindingKeyChangeHandler;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.binding.DataExceptionEvent;
import oracle.dss.util.DataAccess;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUControlBinding;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.model.RowKeySet;
import org.apache.myfaces.trinidad.model.RowKeySetImpl;

/**
 * Map data model.
 * Manages data for the Map component.
 *
 */
public class ActiveGeoMapDataModel extends GeoMapDataModel implements
        AdfActiveDataModel, ModelInfoProvider, AsyncFetch,
        MapClickActionListener, MapSelectionListener, BindingDataModel, DVTEncoderContext,
        ADSLoggerProvider 
{
    /**
     * Null until setHierBinding or setBinding succeeds; almost every method dereferences it.
     */
    protected FacesGeoMapBinding m_ctrlBinding = null;
    /**
     * Built on first use by getInternalActiveModel; setHierBinding rebinds it only if it already
     * exists.
     */
    private ActiveBindingActiveDataModelImpl m_activeModel = null;
    /**
     * Created on first use; setHierBinding passes every accepted binding to it.
     */
    private BindingKeyChangeHandler m_keyChangeHandler = null;
    
    /**
     * Built once by getEncoderEnvironment; its entries are computed on each lookup rather than
     * stored.
     */
    private Map<String, Object> m_encoderEnvironment;

    private static final ADFLogger m_logger =
        ADFLogger.createADFLogger(ActiveGeoMapDataModel.class);

    public void setHierBinding(JUCtrlHierBinding binding)
    {
        if (binding instanceof FacesGeoMapBinding) {
            m_ctrlBinding = (FacesGeoMapBinding)binding;
            // Runs after the assignment, so clearCaches acts on the new binding and the next
            // getArrayList rebuilds the list from it.
            clearArrayList();
            
            // If the active model does not exist yet, it will be built later from m_ctrlBinding,
            // so no rebind is needed here.
            if(m_activeModel != null)
              m_activeModel.setBinding(binding);

            getKeyChangeHandler().setBinding(binding);
        }
        else {
            // Any other binding type is refused and the current binding stays in place.
            throw new IllegalArgumentException("binding must be an instance of FacesGeoMapBinding");
        }
    }

    private ActiveBindingActiveDataModelImpl getInternalActiveModel()
    {
        if (m_activeModel == null) {
            // Takes m_ctrlBinding as it is now; if that is still null, the model gets the real
            // binding later through setHierBinding.
            m_activeModel = new ActiveBindingActiveDataModelImpl(m_ctrlBinding, this);
        }
        return m_activeModel;
    }
    
    private BindingKeyChangeHandler getKeyChangeHandler() {
        if (m_keyChangeHandler == null) {
            m_keyChangeHandler = new BindingKeyChangeHandler();
        }
        return m_keyChangeHandler;
    }
    
    // Implementation of the AdfActiveDataModel and ActiveDataModel interfaces.
    // We delegate to an internal active model implementation.
    public int getCurrentChangeCount()
    {
        return getInternalActiveModel().getCurrentChangeCount();
    }

    public void stopActiveData(Collection<Object> rowKeys, 
                               ActiveDataListener activeDataListener)
    {
       getInternalActiveModel().stopActiveData(rowKeys, activeDataListener);
    }

    public ActiveDataModel.ActiveDataPolicy getActiveDataPolicy()
    {
        return getInternalActiveModel().getActiveDataPolicy();
    }

    public void startActiveData(Collection<Object> rowKeys, int changeCount, 
                                ActiveDataListener activeDataListener)
    {
        getInternalActiveModel().startActiveData(rowKeys, changeCount, activeDataListener);
    }

    public String getAttribute(String layer, String metadataType)
    {
        // Each lookup builds a new ModelInfoProviderImpl from the binding's current definition
        // state, so answers follow the latest state.
        return ((ModelInfoProvider)getEncoderEnvironment().get("ModelInfoProvider")).getAttribute(layer, metadataType);
    }

    /**
     * Processes MapClick actions.
     */
    public void processClickAction(MapClickActionEvent event)
        throws AbortProcessingException {
        // Clicks that carry no row id leave the current row unchanged.
        if (event.getRowId() != null) {
            makeCurrent(event.getRowId().toString());
        }
    }

    /**
     * Processes MapClick selection.
     */
    public void processSelection(MapSelectionEvent event)
        throws AbortProcessingException {
        // Only the first item with a row id is made current; later items are skipped, and an empty
        // selection changes nothing.
        Iterator iterator = event.getIterator();
        while (iterator.hasNext()) {
            DataContent item = (DataContent)iterator.next();
            if (item.getRowId() != null) {
                makeCurrent(item.getRowId().toString());
                return;
            }
        }
    }

    /**
     * Makes the specified clientkey 'current'.
     */
    protected void makeCurrent(String clientKey) {
        // make sure the arraylist has been initialized
        getArrayList();
        // get the keypath for the rowkey
        List keyPath =
                m_ctrlBinding.getKeyPathManager().getKeyPath(clientKey);
        // A client key the manager does not know gives no key path, and the call ends without
        // changing any row.
        if (keyPath != null) {
            // find the target node using the keypath
            JUCtrlHierNodeBinding node =
                    m_ctrlBinding.findNodeByKeyPath(keyPath);
            // A key path that no longer matches a node is ignored.
            if (node != null) {
                node.getRowIterator().setCurrentRow(node.getRow());
            }
        }
    }

    /**
     * Reports the root iterator's current row as the selection, so it always reflects the single
     * current row and not a multi-selection.
     */
    public RowKeySet getSelectedRow() {
        RowKeySet selectedKey = new RowKeySetImpl();
        JUCtrlHierNodeBinding currNode =
            m_ctrlBinding.getRootNodeBinding();
        Row row = currNode.getRowIterator().getCurrentRow();
        Key key = row.getKey();
        // The key is wrapped in a one-element path list, naming a row at the top level of the
        // hierarchy.
        selectedKey.add(Collections.singletonList((Object)key));
        return selectedKey;
    }

    // Implementation of the AsyncFetch interface.
    public boolean isSupportedFetchConstraint(Class<?> fetchConstraintsClass)
    {
        // Fetch support is decided entirely by the binding.
        return m_ctrlBinding.isSupportedFetchConstraint(fetchConstraintsClass);
    }

    public AsyncFetcher getAsyncFetcher(Object fetchConstraint)
    {
        return m_ctrlBinding.getAsyncFetcher(fetchConstraint);
    }
        
    // Do not use m_arrList directly, instead use this method so we
    // can lazily populate the data.
    public ArrayList getArrayList() {
        return getArrayList(true);
    }
    
    public ArrayList getArrayList(boolean create) {
        // Checked on every call, even when create is false, so a stale list is dropped before
        // anything is returned; with create false the result can then be null.
        if (m_ctrlBinding.clearIfNecessary()) {
            clearArrayList();
        }
        if (m_arrList == null && create) {
            // The binding builds the list, and it is kept until the next clear.
            m_arrList = m_ctrlBinding.createArrayList();
        }
        return m_arrList;
    }

    public void clearArrayList() {
        // The local list and the binding's caches are reset together, so the next getArrayList
        // rebuilds from fresh data.
        m_arrList = null;
        // Clear the model which has the cached data
        m_ctrlBinding.clearCaches();
    }
    
    // Returns a key from the keypath manager.
    public Key getKey(String clientKey) {
        return m_ctrlBinding.getKey(clientKey);
    }

    public boolean isADSLoggingEnabled() {
        return m_ctrlBinding.isADSLoggingEnabled();
    }
    
    public PrintWriter getEncoderWriter() {
        return m_ctrlBinding.getEncoderWriter();
    }

    public PrintWriter getRawEncoderWriter() {
        return m_ctrlBinding.getRawEncoderWriter();
    }

    public PrintWriter getActiveDataUpdateEventWriter()
    {
        return m_ctrlBinding.getActiveDataUpdateEventWriter();
    }

    public void writeDataAccess(DataAccess da) {
        m_ctrlBinding.writeDataAccess(da);
    }

    public PrintWriter getExceptionWriter ()
    {
        return m_ctrlBinding.getExceptionWriter();
    }

    /**
     * Answers metadata by layer name from the definition state given at construction; unknown
     * layer names return null.
     */
    private class ModelInfoProviderImpl implements ModelInfoProvider {
        GeoMapDefinitionState m_defState;

        ModelInfoProviderImpl(GeoMapDefinitionState defState) {
            m_defState = defState;
        }

        /**
         * Returns the attribute of the specified 'layer'
         *
         * @param layer Name of the layer
         * @param metadataType Type of data to return.
         * @return Value of the specified layer.
         */
        public String getAttribute(String layer, String metadataType) {
            GeoMapLatLong latlong = m_defState.getLatLong();
            // With no lat/long, the layers that read it return null.
            if(null == latlong && ("label".equals(layer) || "lat".equals(layer) || "long".equals(layer)))
                return null;
            if ("label".equals(layer)) {
                return latlong.getValue();
            }
            else if ("lat".equals(layer)) {
                return latlong.getLatitude();
            }
            else if ("long".equals(layer)) {
                return latlong.getLongitude();
            }
            else if ("cat".equals(layer)) { 
              return m_defState.getCategory();
            }
            else if ("pt_data_value".equals(layer)) {
              ArrayList<GeoMapDataItem> dataAttrsList = m_defState.getDataItems();
              if(null == dataAttrsList || 0 == dataAttrsList.size())
                return null;
              return dataAttrsList.get(0).getValue();
            }
            else if ("pt_data_value_label".equals(layer)) {
              ArrayList<GeoMapDataItem> dataAttrsList = m_defState.getDataItems();
              if(null == dataAttrsList || 0 == dataAttrsList.size())
                return null;
              return dataAttrsList.get(0).getLabel();
            }
            else if("locationLabel".equals(layer)) {
                // With no location, this falls through to the final null.
                GeoMapLocation mapLocation = m_defState.getLocation();
                if(mapLocation != null){
                    return mapLocation.getLabel();
                }
            }
            return null;
        }
    }

    // @see DVTEncoderContext
    public Map<String, Object> getEncoderEnvironment() {
        if (m_encoderEnvironment == null) {
            // Known keys are answered by get alone; because entrySet is empty, AbstractMap's size,
            // iteration and containsKey see no entries, and put is unsupported.
            m_encoderEnvironment = new AbstractMap<String, Object>() {

            public Object get(Object key) {
                if ("ModelInfoProvider".equals(key)) {
                    // A new provider is created for each lookup rather than cached.
                    return new ModelInfoProviderImpl(m_ctrlBinding.getDefinitionState());
                } else if ("MapModelInfoProvider".equals(key)) {
                    // The provider gets a clone of the binding's key path manager rather than the
                    // manager itself.
                    return new MapModelInfoProviderImpl((KeyPathManager)m_ctrlBinding.getKeyPathManager().clone());
                } else if ("ADSLoggerProvider".equals(key)) {
                    // The outer model serves as the logger provider because it implements
                    // ADSLoggerProvider.
                    return ActiveGeoMapDataModel.this;
                }

                return null;
            }

            public Set<Map.Entry<String, Object>> entrySet() {
                return Collections.emptySet();
            }
        };
        }

        return m_encoderEnvironment;
    }    

    public void setBindingFullName(String forBinding) {
        // Goes through the internal active model, creating it if needed.
        getInternalActiveModel().setBindingFullName(forBinding);
    }

    public String getBindingFullName() {
        return getInternalActiveModel().getBindingFullName();
    }

    public void setBinding(JUControlBinding binding) {
        // Applies the same type rule as setHierBinding, so a non-map binding fails here before any
        // state changes.
        if (binding instanceof FacesGeoMapBinding) {
            setHierBinding((FacesGeoMapBinding)binding);
        }
        else {
            throw new IllegalArgumentException("binding must be an instance of FacesGeoMapBinding");    
        }
    }

    public JUControlBinding getBinding() {
        // Reads the binding held by the internal active model, which is created here if it does
        // not yet exist.
        return getInternalActiveModel().getBinding();
    }

    public void restartAcitveData() {
        // Passed through unchanged to the internal active model, which must already hold a binding
        // for the restart to reach it.
        getInternalActiveModel().restartAcitveData();
    }

    public void handleDataException(DataExceptionEvent exceptionEvent) {
       getInternalActiveModel().handleDataException(exceptionEvent);
    }

    // Manages the client keys/key paths
    private class MapModelInfoProviderImpl implements MapModelInfoProvider {
        /**
         * Holds the manager passed at construction, which for encoder lookups is the clone made in
         * getEncoderEnvironment.
         */
        KeyPathManager m_keyPathManager;
        
        MapModelInfoProviderImpl(KeyPathManager keyPathManager) {
            m_keyPathManager = keyPathManager;
        }

        public String getClientKey(Object[] keyPath) {
            // The client key is the token the manager holds for this path.
            return m_keyPathManager.getToken(keyPath);
        }
    
        public void keyPathInserted(Object[] keyPath, 
                                    Map<String, Object> attrs) {
            // Calls getToken for the inserted path and discards the returned token; attrs is not
            // read.
            m_keyPathManager.getToken(keyPath);
        }
    
        public void keyPathRemoved(Object[] keyPath) {
            // Removes the path's token from this provider's manager only.
            m_keyPathManager.removeToken(keyPath);
        }
    }
}
