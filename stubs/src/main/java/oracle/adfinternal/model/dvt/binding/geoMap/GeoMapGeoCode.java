// Stand-in for the host framework: points located by an address to geocode, its fields held in attributes.
package oracle.adfinternal.model.dvt.binding.geoMap;

import java.util.HashMap;
import java.util.Map;

public class GeoMapGeoCode
{
  /** fields maps each address field (such as street, city, postalCode, country) to its attribute. */
  public GeoMapGeoCode(String type, Map<String, String> fields)
  {
    m_type = type;
    m_fields = fields;
  }

  public String getType()
  {
    return m_type;
  }

  public void populateKeyProperties(HashMap<String, String> properties)
  {
    properties.putAll(m_fields);
  }

  @Override
  public String toString()
  {
    return "geoCode " + m_type + " " + m_fields;
  }

  private final String m_type;
  private final Map<String, String> m_fields;
}
