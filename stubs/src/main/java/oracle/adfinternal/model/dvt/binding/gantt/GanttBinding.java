// Stand-in for the host framework: a gantt binding, a hierarchical binding with its node definitions by type.
package oracle.adfinternal.model.dvt.binding.gantt;

import java.util.HashMap;
import java.util.List;

import oracle.jbo.Key;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

public class GanttBinding extends JUCtrlHierBinding
{
  public GanttBinding(Object control, JUIteratorBinding iterBinding, String[] attrNames,
                      JUCtrlHierTypeBinding[] typeBindings)
  {
    super(control, iterBinding, attrNames, typeBindings);
  }

  public void addNodeDefinition(NodeDefinition definition)
  {
    m_map.put(definition.getType(), definition);
  }

  /** Makes the row at the key path the current row of its iterator. */
  protected JUCtrlHierNodeBinding bringNodeToRangeKeyPath(List<Key> keyPath, int rangeIndex)
  {
    JUCtrlHierNodeBinding node = findNodeByKeyPath(keyPath);
    if (node != null && node.getRowIterator() != null)
      node.getRowIterator().setCurrentRow(node.getRow());
    return node;
  }

  protected HashMap<String, NodeDefinition> m_map = new HashMap<String, NodeDefinition>();
}
