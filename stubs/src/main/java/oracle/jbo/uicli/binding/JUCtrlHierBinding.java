// Stand-in for the host framework: a hierarchical binding whose node tree is built lazily from its iterator's rows.
package oracle.jbo.uicli.binding;

import java.util.List;

import oracle.jbo.Row;
import oracle.jbo.server.ViewRowImpl;

public class JUCtrlHierBinding extends JUControlBinding
{
  public JUCtrlHierBinding()
  {
  }

  public JUCtrlHierBinding(Object control, JUIteratorBinding iterBinding, String[] attrNames,
                           JUCtrlHierTypeBinding[] typeBindings)
  {
    setIteratorBinding(iterBinding);
    m_typeBindings = typeBindings;
  }

  public void setTypeBindings(JUCtrlHierTypeBinding[] typeBindings)
  {
    m_typeBindings = typeBindings;
  }

  /** The root node; its children are the iterator's rows. */
  public JUCtrlHierNodeBinding getRootNodeBinding()
  {
    if (m_root == null)
      m_root = createNodeBinding(null, getIteratorBinding(),
                                 findTypeBinding(getViewObject().getName()), null, true);
    return m_root;
  }

  /** The root node if it was built, without building it. */
  protected JUCtrlHierNodeBinding internalGetRootNodeBinding()
  {
    return m_root;
  }

  protected JUCtrlHierNodeBinding createNodeBinding(JUCtrlHierNodeBinding parent, JUIteratorBinding iterBinding,
                                                    JUCtrlHierTypeBinding typeBinding, Row row, boolean expandable)
  {
    return new JUCtrlHierNodeBinding(this, parent, iterBinding, typeBinding, row, expandable);
  }

  JUCtrlHierTypeBinding findTypeBinding(Row row)
  {
    return findTypeBinding(((ViewRowImpl)row).getViewObject().getName());
  }

  private JUCtrlHierTypeBinding findTypeBinding(String structureDefName)
  {
    for (int i = 0; m_typeBindings != null && i < m_typeBindings.length; i++)
      if (m_typeBindings[i].getStructureDefName().equals(structureDefName))
        return m_typeBindings[i];
    return null;
  }

  /** The node at a key path that runs from the root's first level down, or null. */
  public JUCtrlHierNodeBinding findNodeByKeyPath(List keyPath)
  {
    JUCtrlHierNodeBinding node = getRootNodeBinding();
    for (Object key : keyPath)
    {
      JUCtrlHierNodeBinding next = null;
      for (Object child : node.getChildren())
        if (key.equals(((JUCtrlHierNodeBinding)child).getRowKey()))
          next = (JUCtrlHierNodeBinding)child;
      if (next == null)
        return null;
      node = next;
    }
    return node;
  }

  /** New rows for the binding; a clearing update drops the node tree below the root. */
  public void updateValuesFromRows(Row[] rows, boolean clear)
  {
    if (clear && m_root != null)
      m_root.releaseChildren();
  }

  protected void setNeedsClear(boolean needsClear)
  {
    m_needsClear = needsClear;
  }

  /** Drops the node tree when a clear was asked for or the iterator ran its query again; tells whether it did. */
  public boolean clearIfNecessary()
  {
    if (!m_needsClear && (m_root == null || !m_root.isStale()))
      return false;
    m_needsClear = false;
    if (m_root != null)
      m_root.releaseChildren();
    return true;
  }

  /** A release of the data (flag 2) drops the whole node tree. */
  public void release(int flags)
  {
    if ((flags & 2) != 0 && m_root != null)
    {
      m_root.release();
      m_root = null;
    }
  }

  private JUCtrlHierTypeBinding[] m_typeBindings;
  private JUCtrlHierNodeBinding m_root;
  private boolean m_needsClear;
}
