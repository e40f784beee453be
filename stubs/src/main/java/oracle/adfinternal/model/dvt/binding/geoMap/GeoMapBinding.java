// Stand-in for the host framework: a map binding, a hierarchical binding over the rows of a point theme.
package oracle.adfinternal.model.dvt.binding.geoMap;

import oracle.adf.view.faces.bi.model.GeoMapDataModel;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

public abstract class GeoMapBinding extends JUCtrlHierBinding
{
  public GeoMapDefinitionState getDefinitionState()
  {
    return m_definitionState;
  }

  public void setDefinitionState(GeoMapDefinitionState definitionState)
  {
    m_definitionState = definitionState;
  }

  public abstract GeoMapDataModel getDataModel();

  private GeoMapDefinitionState m_definitionState;
}
