// Stand-in for the host framework: a layer of a chart definition, its name and the attributes of its values and labels.
package oracle.adf.model.dvt.binding.common;

public class LayerDefinition
{
  public LayerDefinition(String layerName, String valueAttribute, String labelAttribute)
  {
    m_layerName = layerName;
    m_valueAttribute = valueAttribute;
    m_labelAttribute = labelAttribute;
  }

  public String getLayerName()
  {
    return m_layerName;
  }

  public String getValueAttribute()
  {
    return m_valueAttribute;
  }

  public String getLabelAttribute()
  {
    return m_labelAttribute;
  }

  private final String m_layerName;
  private final String m_valueAttribute;
  private final String m_labelAttribute;
}
