package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import java.util.HashMap;

import oracle.adf.view.faces.bi.model.GeoObject;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * A point located by the row's latitude and longitude, or by its location, as the theme's key
 * properties name them. A coordinate that is not a number is null.
 */
public class NodeGeoObject implements GeoObject
{
  NodeGeoObject(FacesGeoMapBinding binding, String token, int index, HashMap<String, String> properties)
  {
    // Unlike NodeGeoRowObject, which always passes -1, this uses the index the caller gives.
    JUCtrlHierNodeBinding node = Utils.getNode(token, binding, index);
    m_latitude = binding._getDouble(binding._resolveAttribute(node, properties.get("latitude")));
    m_longitude = binding._getDouble(binding._resolveAttribute(node, properties.get("longitude")));
    m_location = binding._getString(binding._resolveAttribute(node, properties.get("location")));
  }

  public Double getLatitude()
  {
    return m_latitude;
  }

  public Double getLongitude()
  {
    return m_longitude;
  }

  public String getLocation()
  {
    return m_location;
  }

  @Override
  public String toString()
  {
    // A location takes precedence over the coordinates. Without a location, latitude 59.9 and
    // longitude 10.7 print "59.9,10.7". Without a location or any coordinates, it prints
    // "null,null".
    return m_location != null ? m_location : m_latitude + "," + m_longitude;
  }

  private final Double m_latitude;
  private final Double m_longitude;
  private final String m_location;
}
