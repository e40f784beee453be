/*
 * Captures one point-theme row when constructed. The node is found from the token, and its client
 * key, formatted data values and category are read once into final fields, which the getters then
 * return.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.geoMap;

import oracle.adf.view.faces.bi.model.GeoObject;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * One row of the point theme: its point, its client key, its data values formatted, the labels of
 * the data items and its category.
 */
public class NodeGeoRowObject
{
  NodeGeoRowObject(GeoObject geoObject, FacesGeoMapBinding binding, String token, String[] dataAttrs,
                   String[] dataNames, String categoryAttr)
  {
    // The node is looked up with index -1, and the same -1 is passed when asking for the client
    // key.
    JUCtrlHierNodeBinding node = Utils.getNode(token, binding, -1);
    m_geoObject = geoObject;
    m_clientKey = binding.getClientKey(node, -1);
    m_dataLabels = dataNames;
    // A null dataAttrs leaves the values null rather than empty, and the loop's null test then
    // skips the loop; otherwise value i is the formatted attribute named by dataAttrs[i].
    m_dataValues = dataAttrs == null ? null : new String[dataAttrs.length];
    for (int i = 0; dataAttrs != null && i < dataAttrs.length; i++)
      m_dataValues[i] = binding._resolveFormattedAttribute(node, dataAttrs[i]);
    m_category = binding._getString(binding._resolveAttribute(node, categoryAttr));
  }

  public GeoObject getGeoObject()
  {
    return m_geoObject;
  }

  public String getClientKey()
  {
    return m_clientKey;
  }

  /**
   * Returns the array itself, so a caller's writes show in this row object.
   */
  public String[] getDataValues()
  {
    return m_dataValues;
  }

  public String[] getDataLabels()
  {
    return m_dataLabels;
  }

  public String getCategory()
  {
    return m_category;
  }

  private final GeoObject m_geoObject;
  private final String m_clientKey;
  private final String[] m_dataValues;
  private final String[] m_dataLabels;
  private final String m_category;
}
