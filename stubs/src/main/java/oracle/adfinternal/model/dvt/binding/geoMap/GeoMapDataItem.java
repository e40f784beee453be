// Stand-in for the host framework: a data item of a map point theme: its value attribute and its label.
package oracle.adfinternal.model.dvt.binding.geoMap;

public class GeoMapDataItem
{
  public GeoMapDataItem(String value, String label)
  {
    m_value = value;
    m_label = label;
  }

  public String getValue()
  {
    return m_value;
  }

  public String getLabel()
  {
    return m_label;
  }

  @Override
  public String toString()
  {
    return "dataItem " + m_value + " " + m_label;
  }

  private final String m_value;
  private final String m_label;
}
