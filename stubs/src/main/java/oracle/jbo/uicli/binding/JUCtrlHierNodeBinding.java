// Stand-in for the host framework: a node of a hierarchical binding, one row with its child rows by accessor.
package oracle.jbo.uicli.binding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.server.ViewObjectImpl;
import oracle.jbo.server.ViewRowImpl;

/**
 * The root node has no row; its children are the binding's rows. A row with one accessor has
 * that accessor's rows as children; a row with several has one intermediate node per accessor,
 * keyed by the accessor name, whose children are that accessor's rows.
 */
public class JUCtrlHierNodeBinding
{
  public JUCtrlHierNodeBinding(JUCtrlHierBinding binding, JUCtrlHierNodeBinding parent, JUIteratorBinding iterBinding,
                               JUCtrlHierTypeBinding typeBinding, Row row, boolean expandable)
  {
    m_binding = binding;
    m_parent = parent;
    m_iterBinding = iterBinding;
    m_typeBinding = typeBinding;
    m_row = row;
    m_expandable = expandable;
    m_rowKey = row == null ? null : row.getKey();
  }

  public JUCtrlHierNodeBinding getParent()
  {
    return m_parent;
  }

  public Row getRow()
  {
    return m_row;
  }

  public Key getRowKey()
  {
    return m_rowKey;
  }

  /** The keys from the root's first level down to this node. */
  public List<Key> getKeyPath()
  {
    List<Key> path = m_parent == null ? new ArrayList<Key>() : m_parent.getKeyPath();
    if (m_parent != null)
      path.add(m_rowKey);
    return path;
  }

  public JUCtrlHierTypeBinding getHierTypeBinding()
  {
    return m_typeBinding;
  }

  public RowIterator getRowIterator()
  {
    return m_iterBinding == null ? null : m_iterBinding.getViewObject();
  }

  public Object getAttribute(String name)
  {
    return m_row.getAttribute(name);
  }

  public Object getAttributeValue(int index)
  {
    return m_row.getAttribute(index);
  }

  public int getAttributeIndexOf(String name)
  {
    return viewObject().getAttributeIndexOf(name);
  }

  public AttributeDef getAttributeDef(int index)
  {
    return viewObject().getAttributeDef(index);
  }

  public AttributeDef findAttributeDef(String name)
  {
    return viewObject().findAttributeDef(name);
  }

  /** Sets the attribute on the row; when that changes the row's key, the node and its ancestors are told. */
  public void setAttribute(String name, Object value)
  {
    m_row.setAttribute(name, value);
    Key key = m_row.getKey();
    if (!key.equals(m_rowKey))
    {
      rowKeyChanged(this, key);
      m_rowKey = key;
    }
  }

  /** Told when the key of this node or of a node below it changes, while that node still has its old key. */
  protected void rowKeyChanged(JUCtrlHierNodeBinding node, Key newKey)
  {
    if (m_parent != null)
      m_parent.rowKeyChanged(node, newKey);
  }

  public DCIteratorBinding getChildIteratorBinding()
  {
    if (m_childIter == null)
    {
      String[] accessors = accessorNames();
      if (m_parent == null)
        m_childIter = m_iterBinding;
      else if (m_accessor != null)
        m_childIter = m_parent.detailIterator(m_accessor);
      else if (accessors.length == 1)
        m_childIter = detailIterator(accessors[0]);
    }
    return m_childIter;
  }

  public ArrayList getChildren()
  {
    DCIteratorBinding iter = getChildIteratorBinding();
    if (isStale())
      releaseChildren();
    if (m_children == null)
    {
      String[] accessors = accessorNames();
      if (iter == null && m_expandable && accessors.length > 1)
      {
        m_children = new ArrayList<JUCtrlHierNodeBinding>();
        for (String accessor : accessors)
        {
          JUCtrlHierNodeBinding node = m_binding.createNodeBinding(this, null, m_typeBinding, null, true);
          node.m_accessor = accessor;
          node.m_rowKey = new Key(new Object[]{accessor});
          m_children.add(node);
        }
      }
      else
        m_children = createNodes(m_expandable ? iter : null, null);
    }
    return m_children;
  }

  /** The rows of one accessor, whether or not this node's type shows it. */
  public List getChildren(String accessorName)
  {
    String[] accessors = accessorNames();
    int index = Arrays.asList(accessors).indexOf(accessorName);
    if (index >= 0 && accessors.length > 1)
      return ((JUCtrlHierNodeBinding)getChildren().get(index)).getChildren();
    if (index == 0)
      return getChildren();
    return m_otherChildren.computeIfAbsent(accessorName, a -> createNodes(detailIterator(a), null));
  }

  public boolean hasChildren()
  {
    if (accessorNames().length <= 1)
      return !getChildren().isEmpty();
    for (Object child : getChildren())
      if (((JUCtrlHierNodeBinding)child).hasChildren())
        return true;
    return false;
  }

  /** Whether the children were read already, so that reading them needs no query. */
  public boolean isChildrenLoaded()
  {
    return m_children != null && !isStale();
  }

  /** Replaces the children with nodes for the given rows of the child iterator. */
  public void myUpdateValuesFromRows(Row[] rows, boolean clear)
  {
    if (clear || m_children == null)
    {
      releaseChildren();
      m_children = createNodes(getChildIteratorBinding(), rows);
    }
  }

  /** Releases the node and the nodes below it. */
  public void release()
  {
    releaseChildren();
  }

  void releaseChildren()
  {
    List<Object> released = new ArrayList<Object>();
    if (m_children != null)
      released.addAll(m_children);
    for (List nodes : m_otherChildren.values())
      released.addAll(nodes);
    m_children = null;
    m_otherChildren.clear();
    for (Object node : released)
      ((JUCtrlHierNodeBinding)node).release();
  }

  boolean isStale()
  {
    return m_children != null && m_childIter != null &&
           m_childIter.getViewObject().getExecutionCount() != m_executionCount;
  }

  private ArrayList createNodes(DCIteratorBinding iter, Row[] rows)
  {
    ArrayList<JUCtrlHierNodeBinding> nodes = new ArrayList<JUCtrlHierNodeBinding>();
    if (iter == null)
      return nodes;
    if (rows == null)
      rows = iter.getAllRowsInRange();
    if (iter == m_childIter)
      m_executionCount = iter.getViewObject().getExecutionCount();
    for (Row row : rows)
      nodes.add(m_binding.createNodeBinding(this, (JUIteratorBinding)iter, m_binding.findTypeBinding(row), row, true));
    return nodes;
  }

  private JUIteratorBinding detailIterator(String accessor)
  {
    ViewObjectImpl detail = viewObject().createDetailRowSet(accessor, m_row);
    return detail == null ? null : new JUIteratorBinding(accessor, detail);
  }

  private ViewObjectImpl viewObject()
  {
    return ((ViewRowImpl)m_row).getViewObject();
  }

  private String[] accessorNames()
  {
    if (m_row == null || m_typeBinding == null || m_typeBinding.getAccessorNames() == null)
      return new String[0];
    return m_typeBinding.getAccessorNames();
  }

  private final JUCtrlHierBinding m_binding;
  private final JUCtrlHierNodeBinding m_parent;
  private final JUIteratorBinding m_iterBinding;
  private final JUCtrlHierTypeBinding m_typeBinding;
  private final Row m_row;
  private final boolean m_expandable;
  private Key m_rowKey;
  private String m_accessor;
  private DCIteratorBinding m_childIter;
  private ArrayList m_children;
  private int m_executionCount;
  private final Map<String, List> m_otherChildren = new HashMap<String, List>();
}
