package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.binding.DataChangeListener;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;
import oracle.jbo.uicli.binding.JUCtrlHierTypeBinding;
import oracle.jbo.uicli.binding.JUIteratorBinding;

/**
 * The gantt's node binding. It keeps the data-change listeners that the gantt models register on
 * the root, and tells them when the key of a row at or below it changes. A released node tells the
 * binding, so that its model reads the nodes again.
 */
final class FacesGanttHierNodeBinding extends JUCtrlHierNodeBinding
{
  FacesGanttHierNodeBinding(
    FacesGanttBinding         binding,
    JUCtrlHierNodeBinding     parent,
    JUIteratorBinding         iterBinding,
    JUCtrlHierTypeBinding     typeBinding,
    Row                       row,
    boolean                   expandable
    )
  {
    super(binding, parent, iterBinding, typeBinding, row, expandable);
    m_binding = binding;
  }

  void addDataChangeListener(DataChangeListener listener)
  {
    // The set ignores duplicates and lets listeners be added or removed while an event is
    // delivered.
    m_listeners.add(listener);
  }

  void removeDataChangeListener(DataChangeListener listener)
  {
    m_listeners.remove(listener);
  }

  /**
   * The event has the changed node as its source, which still reports its old key path, and one
   * UPDATE_KEY entry whose old and new key paths run from that node's key up to the top.
   */
  @Override
  protected void rowKeyChanged(JUCtrlHierNodeBinding node, Key newKey)
  {
    // Listeners hear of the change before super.rowKeyChanged, so the node still reports its old
    // key path.
    if (!m_listeners.isEmpty())
    {
      List<Key> _path = node.getKeyPath();
      // The node's own key moves first, as the event needs: [A, B, C] becomes [C, B, A], and the
      // new path [C', B, A].
      Collections.reverse(_path);
      Object[] _oldKeyPath = _path.toArray();
      // A second array, so that setting the new key leaves the old path intact.
      Object[] _newKeyPath = _path.toArray();
      _newKeyPath[0] = newKey;
      DataChangeEntry _entry = new DataChangeEntry(DataChangeEntry.DataChangeType.UPDATE_KEY,
                                                   _oldKeyPath, _newKeyPath, null, null, null);
      DataChangeEvent _event = new DataChangeEvent(node, 0, Collections.singletonList(_entry));
      for (DataChangeListener _listener : m_listeners)
        _listener.dataChanged(_event);
    }
    super.rowKeyChanged(node, newKey);
  }

  @Override
  public void release()
  {
    super.release();
    // The binding hears of the release after the node is released.
    m_binding.notifyNodeRelease();
  }

  private final FacesGanttBinding m_binding;
  private final CopyOnWriteArraySet<DataChangeListener> m_listeners =
    new CopyOnWriteArraySet<DataChangeListener>();
}
