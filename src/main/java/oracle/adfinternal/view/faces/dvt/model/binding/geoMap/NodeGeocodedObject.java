package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import oracle.adf.view.faces.bi.model.GeoObject;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * A point to geocode: the row's address fields, as the theme's key properties name them, and the
 * geocode type that says how to read them.
 */
public class NodeGeocodedObject implements GeoObject
{
  NodeGeocodedObject(String geoCodeType, FacesGeoMapBinding binding, String token, int index,
                     HashMap<String, String> properties)
  {
    m_geoCodeType = geoCodeType;
    JUCtrlHierNodeBinding node = Utils.getNode(token, binding, index);
    // Copying into a TreeMap walks the fields in key order, and the LinkedHashMap keeps that
    // order. Equal properties therefore give the same address and string whatever order the given
    // map has: city comes before country. A null property name throws NullPointerException here.
    for (Map.Entry<String, String> field : new TreeMap<String, String>(properties).entrySet())
      m_address.put(field.getKey(), binding._getString(binding._resolveAttribute(node, field.getValue())));
  }

  public String getGeoCodeType()
  {
    return m_geoCodeType;
  }

  public Map<String, String> getAddress()
  {
    return m_address;
  }

  @Override
  public String toString()
  {
    // Prints the type, a space, and then the address in key order, such as "{city=Oslo,
    // country=Norway}".
    return m_geoCodeType + " " + m_address;
  }

  private final String m_geoCodeType;
  private final Map<String, String> m_address = new LinkedHashMap<String, String>();
}
