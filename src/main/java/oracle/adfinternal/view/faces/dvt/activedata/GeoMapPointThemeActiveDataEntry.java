/*
 * Adapts one binding-layer DataChangeEntry into an ActiveDataEntry for the active data framework.
 * Key paths and attribute names are passed through from the wrapped entry unchanged. The change
 * type is translated through a shared static lookup table. Attribute values are passed through
 * Utils.convertToJavaValueIfNecessary together with the owning geo map binding.
 */
package oracle.adfinternal.view.faces.dvt.activedata;

import java.util.HashMap;

import oracle.adf.share.logging.ADFLogger;
import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.FacesGeoMapBinding;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEntry.DataChangeType;
import oracle.javatools.mt.annotation.CodeSharingSafe;

@CodeSharingSafe("StaticInitializer")
public class GeoMapPointThemeActiveDataEntry extends ActiveDataEntry 
{
    @SuppressWarnings("unused")
    public GeoMapPointThemeActiveDataEntry(DataChangeEntry entry, FacesGeoMapBinding facesBinding)
    {
        // The entry and binding are only stored here, so each getter reads the wrapped entry at
        // call time.
        m_entry = entry;
        m_facesBinding = facesBinding;
    }
      
    public ChangeType getChangeType()
    {
      // HashMap.get returns null for any binding change type that is not one of the five mapped in
      // the static block.
      return m_changeType.get(m_entry.getChangeType());
    }
    
    public Object[] getKeyPath()
    {
      return m_entry.getKeyPath();
    }
    
    public Object[] getInsertKeyPath()
    {
      return m_entry.getInsertKeyPath();
    }
    
    public String[] getAttributeNames()
    {
      return m_entry.getAttributeNames();
    }
    
    public Object getAttributeValue(String name)
    {
      // The raw value from the entry is handed to the conversion utility together with the
      // binding, and its result is returned.
      return Utils.convertToJavaValueIfNecessary(m_facesBinding, m_entry.getAttributeValue(name));
    }
    
    public Object getFormattedAttributeValue(String name)
    {
      // Formatted values go through the same conversion as raw values in getAttributeValue.
      return Utils.convertToJavaValueIfNecessary(m_facesBinding, m_entry.getFormattedAttributeValue(name));
    }

    protected DataChangeEntry m_entry = null;
    protected FacesGeoMapBinding m_facesBinding = null;
    
    // Maps binding-layer change types to the active data change types.
    @CodeSharingSafe("StaticField")
    protected static HashMap<DataChangeType, ChangeType> m_changeType = new HashMap<DataChangeType, ChangeType>();
    static {
        // The static block runs once, at class load, and maps each binding change type to the
        // active data type of the same name.
        m_changeType.put(DataChangeType.INSERT_BEFORE, ChangeType.INSERT_BEFORE);
        m_changeType.put(DataChangeType.INSERT_AFTER, ChangeType.INSERT_AFTER);
        m_changeType.put(DataChangeType.REFRESH, ChangeType.REFRESH);
        m_changeType.put(DataChangeType.REMOVE, ChangeType.REMOVE);
        m_changeType.put(DataChangeType.UPDATE, ChangeType.UPDATE);
    }
    
    private static final ADFLogger m_logger = ADFLogger.createADFLogger(GeoMapPointThemeActiveDataEntry.class);    
}
