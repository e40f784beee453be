package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.jbo.Key;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.model.LocalRowKeyIndex;

/**
 * The row position of a gantt model in its binding's node tree: the key path of the node whose
 * children are the current collection (empty for the root) and the index of the current row in it.
 * Row keys are the rows' key paths. With several accessors per row, a row's children are those of
 * its intermediate node for the child accessor. After a node release the collection is read again.
 */
final class RowDataManager
{
  RowDataManager(FacesGanttBinding binding, String childAccessor, boolean multipleAccessors)
  {
    m_binding = binding;
    m_childAccessor = childAccessor;
    m_multipleAccessors = multipleAccessors;
  }

  void notifyNodeRelease()
  {
    // The next getParent finds the node again by its key path.
    m_parent = null;
  }

  JUCtrlHierNodeBinding getParent()
  {
    // A path that no longer finds a node leaves null, and then the collection reads as empty.
    if (m_parent == null)
      m_parent = m_parentPath.isEmpty() ? m_binding.getRootNodeBinding()
                                        : m_binding.findNodeByKeyPath(m_parentPath);
    return m_parent;
  }

  Object getRowData()
  {
    return isRowAvailable() ? getRows().get(m_index) : null;
  }

  int getRowCount()
  {
    return getRows().size();
  }

  int getRowIndex()
  {
    return m_index;
  }

  void setRowIndex(int index)
  {
    m_index = index;
  }

  boolean isRowAvailable()
  {
    // May find the parent node again through getRowCount.
    return m_index >= 0 && m_index < getRowCount();
  }

  Object getRowKey()
  {
    JUCtrlHierNodeBinding _row = (JUCtrlHierNodeBinding)getRowData();
    // With several accessors the key path holds the accessor keys too.
    return _row == null ? null : _row.getKeyPath();
  }

  /**
   * The collection becomes the one that holds the row; an unknown row leaves no current row.
   */
  void setRowKey(List rowKey)
  {
    // Null or empty leaves the collection as it is.
    if (rowKey == null || rowKey.isEmpty())
    {
      m_index = -1;
      return;
    }
    rowKey = toNodePath(rowKey);
    // All but the last key name the collection, the last the row: [A, K, B] gives collection [A,
    // K] and row B.
    setParentPath(rowKey.subList(0, rowKey.size() - 1));
    // -1 when the collection has no such row.
    m_index = indexOf(rowKey.get(rowKey.size() - 1));
  }

  void enterContainer()
  {
    // A current row is required; without one getRowData is null and this fails.
    List<Key> _path = ((JUCtrlHierNodeBinding)getRowData()).getKeyPath();
    if (m_multipleAccessors)
      _path.add(new Key(new Object[]{m_childAccessor}));
    setParentPath(_path);
    m_index = -1;
  }

  /**
   * The row whose children were the collection becomes the current row.
   */
  void exitContainer()
  {
    List<Object> _path = new ArrayList<Object>(m_parentPath);
    // Drops the accessor key, then the row key; at the root the path is empty and remove fails.
    if (m_multipleAccessors)
      _path.remove(_path.size() - 1);
    Object _row = _path.remove(_path.size() - 1);
    setParentPath(_path);
    m_index = indexOf(_row);
  }

  /**
   * Rows are local once their collection was read; rows past its end are not.
   */
  boolean areRowsLocallyAvailable(int rowIndex, int rowsToCheck)
  {
    JUCtrlHierNodeBinding _parent = getParent();
    // Index 8 with 3 rows over 10 loaded children checks 11 > 10, so false.
    return _parent != null && _parent.isChildrenLoaded() && rowIndex >= 0 &&
           rowIndex + rowsToCheck <= _parent.getChildren().size();
  }

  /**
   * The row must be in the current collection.
   */
  boolean areRowsLocallyAvailable(Object rowKey, int rowsToCheck)
  {
    List _key = rowKey == null ? null : toNodePath((List)rowKey);
    // A row loaded elsewhere in the tree still gives false.
    if (_key == null || _key.isEmpty() || !m_parentPath.equals(_key.subList(0, _key.size() - 1)))
      return false;
    // An unknown row gives -1, which the index check rejects.
    return areRowsLocallyAvailable(indexOf(_key.get(_key.size() - 1)), rowsToCheck);
  }

  boolean isRowLocallyAvailable(int rowIndex)
  {
    return areRowsLocallyAvailable(rowIndex, 1);
  }

  boolean isRowLocallyAvailable(Object rowKey)
  {
    return areRowsLocallyAvailable(rowKey, 1);
  }

  boolean isChildCollectionLocallyAvailable()
  {
    return isChildCollectionLocallyAvailable(m_index);
  }

  boolean isChildCollectionLocallyAvailable(int index)
  {
    return isRowLocallyAvailable(index) &&
           isChildCollectionLoaded((JUCtrlHierNodeBinding)getRows().get(index));
  }

  boolean isChildCollectionLocallyAvailable(Object rowKey)
  {
    JUCtrlHierNodeBinding _row = rowKey == null ? null : m_binding.findNodeByKeyPath(toNodePath((List)rowKey));
    return _row != null && isChildCollectionLoaded(_row);
  }

  /**
   * The rows read so far are kept, the others are read when they are asked for.
   */
  LocalRowKeyIndex.LocalCachingStrategy getCachingStrategy()
  {
    return LocalRowKeyIndex.LocalCachingStrategy.PARTIAL;
  }

  private boolean isChildCollectionLoaded(JUCtrlHierNodeBinding row)
  {
    // Without several accessors, or with nothing loaded, the row's own flag answers.
    if (!row.isChildrenLoaded() || !m_multipleAccessors)
      return row.isChildrenLoaded();
    Key _accessorKey = new Key(new Object[]{m_childAccessor});
    for (Object _child : row.getChildren())
    {
      // The accessor's intermediate node is the child whose row key is the accessor key.
      if (_accessorKey.equals(((JUCtrlHierNodeBinding)_child).getRowKey()))
        return ((JUCtrlHierNodeBinding)_child).isChildrenLoaded();
    }
    // No intermediate node for the accessor means nothing is loaded.
    return false;
  }

  /**
   * With several accessors, a key path of rows only (as TaskKey.getKeys gives it) gets the child
   * accessor's key after each row that has a row below it.
   */
  private List toNodePath(List rowKey)
  {
    if (!m_multipleAccessors)
      return rowKey;
    Key _accessorKey = new Key(new Object[]{m_childAccessor});
    List<Object> _path = new ArrayList<Object>();
    for (Object _key : rowKey)
    {
      // Keys [A, B, C] with accessor key K become [A, K, B, K, C]; a path already holding K, such
      // as [A, K, B], stays as it is.
      if (!_path.isEmpty() && !_accessorKey.equals(_key) && !_accessorKey.equals(_path.get(_path.size() - 1)))
        _path.add(_accessorKey);
      _path.add(_key);
    }
    return _path;
  }

  private List getRows()
  {
    JUCtrlHierNodeBinding _parent = getParent();
    return _parent == null ? Collections.emptyList() : _parent.getChildren();
  }

  private int indexOf(Object key)
  {
    List _rows = getRows();
    for (int i = 0; i < _rows.size(); i++)
    {
      // The key must not be null.
      if (key.equals(((JUCtrlHierNodeBinding)_rows.get(i)).getRowKey()))
        return i;
    }
    return -1;
  }

  private void setParentPath(List path)
  {
    // Copied, so later changes to the caller's list, such as a subList or a node's key path, leave
    // it alone; the cached node is dropped.
    m_parentPath = new ArrayList<Object>(path);
    m_parent = null;
  }

  private final FacesGanttBinding m_binding;
  private final String m_childAccessor;
  private final boolean m_multipleAccessors;
  private List<Object> m_parentPath = new ArrayList<Object>();
  private JUCtrlHierNodeBinding m_parent;
  /**
   * -1: no current row.
   */
  private int m_index = -1;
}
