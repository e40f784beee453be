// Stand-in for the host framework: points located by latitude and longitude attributes, labelled by a value attribute.
package oracle.adfinternal.model.dvt.binding.geoMap;

import java.util.HashMap;

public class GeoMapLatLong
{
  public GeoMapLatLong(String value, String latitude, String longitude)
  {
    m_value = value;
    m_latitude = latitude;
    m_longitude = longitude;
  }

  public String getValue()
  {
    return m_value;
  }

  public String getLatitude()
  {
    return m_latitude;
  }

  public String getLongitude()
  {
    return m_longitude;
  }

  public void populateKeyProperties(HashMap<String, String> properties)
  {
    properties.put("latitude", m_latitude);
    properties.put("longitude", m_longitude);
  }

  @Override
  public String toString()
  {
    return "latLong " + m_latitude + "," + m_longitude;
  }

  private final String m_value;
  private final String m_latitude;
  private final String m_longitude;
}
