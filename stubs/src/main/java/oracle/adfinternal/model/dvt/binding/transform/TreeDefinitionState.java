// Stand-in for the host framework: the layers of a tree chart definition, one per level, named by the view object of the level.
package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.dvt.binding.common.LayerDefinition;

public class TreeDefinitionState
{
  public TreeDefinitionState(LayerDefinition dataLayer, LayerDefinition... levels)
  {
    m_dataLayer = dataLayer;
    m_levels = levels;
  }

  public LayerDefinition getDataLayer()
  {
    return m_dataLayer;
  }

  /** The layer of the given level; level 1 is the top. */
  public LayerDefinition getLayer(int level)
  {
    return level >= 1 && level <= m_levels.length ? m_levels[level - 1] : null;
  }

  public LayerDefinition getLayerDefinitionByDefName(String defName)
  {
    for (LayerDefinition layer : m_levels)
      if (layer.getLayerName().equals(defName))
        return layer;
    return null;
  }

  private final LayerDefinition m_dataLayer;
  private final LayerDefinition[] m_levels;
}
