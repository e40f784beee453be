// Stand-in for the host framework: a map point theme's definition: how points are located, their data items and category.
package oracle.adfinternal.model.dvt.binding.geoMap;

import java.util.ArrayList;

/** A theme locates its points by one of location, latLong or geoCode; the others are null. */
public class GeoMapDefinitionState
{
  public GeoMapDefinitionState(GeoMapLocation location, GeoMapLatLong latLong, GeoMapGeoCode geoCode,
                               ArrayList<GeoMapDataItem> dataItems, String category, boolean convertEnabled)
  {
    m_location = location;
    m_latLong = latLong;
    m_geoCode = geoCode;
    m_dataItems = dataItems;
    m_category = category;
    m_convertEnabled = convertEnabled;
  }

  public GeoMapLocation getLocation()
  {
    return m_location;
  }

  public GeoMapLatLong getLatLong()
  {
    return m_latLong;
  }

  public GeoMapGeoCode getGeoCode()
  {
    return m_geoCode;
  }

  public ArrayList<GeoMapDataItem> getDataItems()
  {
    return m_dataItems;
  }

  public String getCategory()
  {
    return m_category;
  }

  public boolean isConvertEnabled()
  {
    return m_convertEnabled;
  }

  private final GeoMapLocation m_location;
  private final GeoMapLatLong m_latLong;
  private final GeoMapGeoCode m_geoCode;
  private final ArrayList<GeoMapDataItem> m_dataItems;
  private final String m_category;
  private final boolean m_convertEnabled;
}
