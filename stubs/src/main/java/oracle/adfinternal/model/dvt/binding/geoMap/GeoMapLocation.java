// Stand-in for the host framework: points located by a named place held in an attribute.
package oracle.adfinternal.model.dvt.binding.geoMap;

import java.util.HashMap;

public class GeoMapLocation
{
  public GeoMapLocation(String label, String location)
  {
    m_label = label;
    m_location = location;
  }

  public String getLabel()
  {
    return m_label;
  }

  public void populateKeyProperties(HashMap<String, String> properties)
  {
    properties.put("location", m_location);
  }

  @Override
  public String toString()
  {
    return "location " + m_location;
  }

  private final String m_label;
  private final String m_location;
}
