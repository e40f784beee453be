// Stand-in for the host framework: the layers of a rowset chart definition and whether its values are converted.
package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.dvt.binding.common.LayerDefinition;

public class RowsetDefinitionState
{
  public RowsetDefinitionState(LayerDefinition[] layers, boolean convertEnabled)
  {
    m_layers = layers;
    m_convertEnabled = convertEnabled;
  }

  public LayerDefinition getLayerDefinitionByLayerName(String layerName)
  {
    for (LayerDefinition layer : m_layers)
      if (layer.getLayerName().equals(layerName))
        return layer;
    return null;
  }

  public boolean isConvertEnabled()
  {
    return m_convertEnabled;
  }

  private final LayerDefinition[] m_layers;
  private final boolean m_convertEnabled;
}
