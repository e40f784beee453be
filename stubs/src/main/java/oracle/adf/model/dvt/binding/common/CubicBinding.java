// Stand-in for the host framework: a cubic chart binding over its definition, a rowset transform or a tree.
package oracle.adf.model.dvt.binding.common;

import java.util.ArrayList;
import java.util.List;

import oracle.adf.view.faces.bi.model.DataModel;
import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TransformNode;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TreeDefinitionState;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;
import oracle.dss.util.DataDirector;
import oracle.jbo.Key;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

public abstract class CubicBinding extends JUCtrlHierBinding
{
  /** The definition the page gives the binding; it comes into use on the first getCubicDefinition. */
  public void setCubicDefinition(CubicDefinition definition)
  {
    m_pendingDefinition = definition;
  }

  protected CubicDefinition getCubicDefinition()
  {
    return getCubicDefinition(true);
  }

  protected CubicDefinition getCubicDefinition(boolean create)
  {
    if (m_definition == null && create && m_pendingDefinition != null)
    {
      m_definition = m_pendingDefinition;
      m_definitionClass = m_definition.getClass();
    }
    return m_definition;
  }

  protected CubicDefinition getInternalCubicDefinition()
  {
    return m_definition;
  }

  public abstract DataModel getDataModel();

  public abstract ArrayList<String> getDataItems();

  public abstract ArrayList<String> getUpdateableAttributes();

  public abstract String getColumnEdge();

  public abstract String getRowEdge();

  /** The name under which a page reads the data model. */
  protected abstract String getDataModelKey();

  @Override
  protected Object internalGet(String key)
  {
    if (key.equals(getDataModelKey()))
      return getDataModel();
    return super.internalGet(key);
  }

  /** A new director over the binding's rows; the old one is cleaned up. */
  protected DataDirector createCubeDataModel(DataDirector oldDirector)
  {
    if (oldDirector instanceof CommonDataModel)
      ((CommonDataModel)oldDirector).cleanUp();
    return new CommonDataModel(this);
  }

  /**
   * The tree member at a data-change key path (the node's key first), with its QDR: the value of
   * each layer down to it; null for a rowset definition or an unknown path.
   */
  protected Object findNodeByDCEPath(Object[] keyPath)
  {
    if (!(getCubicDefinition() instanceof TreeDefinition) || keyPath == null)
      return null;
    List<Key> path = new ArrayList<Key>();
    for (Object key : keyPath)
      path.add(0, key instanceof Key ? (Key)key : new Key(new Object[]{key}));
    JUCtrlHierNodeBinding node = findNodeByKeyPath(path);
    if (node == null || path.isEmpty())
      return null;
    TreeDefinitionState state = ((TreeDefinition)getCubicDefinition()).getDefinitionState();
    QDRLite qdr = new QDRLite(state.getDataLayer().getLayerName());
    List<JUCtrlHierNodeBinding> nodes = new ArrayList<JUCtrlHierNodeBinding>();
    for (JUCtrlHierNodeBinding n = node; n.getParent() != null; n = n.getParent())
      nodes.add(0, n);
    for (int depth = 1; depth <= nodes.size(); depth++)
    {
      LayerDefinition layer = state.getLayer(depth);
      if (layer == null)
        return null;
      Object member = nodes.get(depth - 1).getAttribute(layer.getValueAttribute());
      qdr.addDimMemberPair(layer.getLayerName(), String.valueOf(member));
    }
    return new TransformNode(qdr.getQDR(), state.getLayer(nodes.size()).getLayerName());
  }

  protected Class<?> m_definitionClass;
  private CubicDefinition m_pendingDefinition;
  private CubicDefinition m_definition;
}
