package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * A gantt object over one node binding, whose properties the node definition maps to the node's
 * attributes and accessors.
 */
abstract class FacesNode
{
  FacesNode(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    m_defn = defn;
    m_map = map;
    m_node = node;
  }

  public Object getNode()
  {
    return m_node;
  }

  /**
   * Null when the definition does not map the property.
   */
  protected Object getAttribute(String property)
  {
    // The attribute map goes from gantt property to the node's attribute name.
    String _key = (String)m_defn.getAttrMap().get(property);
    if (_key == null)
      return null;
    return m_node.getAttribute(_key);
  }

  /**
   * The child nodes of the accessor the property maps to, each wrapped with the definition of the
   * given type. Null when the accessor or the definition is missing, or the node has no child list.
   */
  protected <T> List<T> getChildren(String property, String type, Factory<T> factory)
  {
    NodeDefinition _defn = m_map.get(type);
    String _accessor = (String)m_defn.getAccessorMap().get(property);
    // A missing definition or a missing accessor mapping gives null alike.
    if (_defn == null || _accessor == null)
      return null;
    List _nodes = m_node.getChildren(_accessor);
    if (_nodes == null)
      return null;
    // A node with no children gives an empty list, not null.
    List<T> _results = new ArrayList<T>(_nodes.size());
    for (int i = 0; i < _nodes.size(); i++)
      _results.add(factory.create(_defn, (JUCtrlHierNodeBinding)_nodes.get(i), m_map));
    return _results;
  }

  interface Factory<T>
  {
    /**
     * Takes the constructors' argument list, so FacesSplitTask::new and the like fit.
     */
    T create(NodeDefinition defn, JUCtrlHierNodeBinding node, HashMap<String, NodeDefinition> map);
  }

  protected final NodeDefinition m_defn;
  protected final JUCtrlHierNodeBinding m_node;
  protected final HashMap<String, NodeDefinition> m_map;
}
