package oracle.adfinternal.view.faces.dvt.model.binding.common;

import oracle.adfinternal.model.dvt.binding.common.KeyPathManagerProvider;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;
import oracle.binding.DataChangeListener;
import oracle.binding.DataExceptionEvent;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

/**
 * Keeps the client keys of a binding valid: when a data change gives a row a new key, the client
 * key of the old key path moves to the new one.
 */
public class BindingKeyChangeHandler implements DataChangeListener
{
  public synchronized void setBinding(JUCtrlHierBinding binding)
  {
    // Detaches from the previous binding, so the handler listens to one binding only.
    if (m_binding != null)
      m_binding.removeDataChangeListener(this);
    m_binding = binding;
    // A null binding fails here.
    m_binding.addDataChangeListener(this);
  }

  public void dataChanged(DataChangeEvent event)
  {
    // A binding without a key path manager has no client keys to move.
    if (!(m_binding instanceof KeyPathManagerProvider))
      return;
    for (DataChangeEntry entry : event.getChangeList())
    {
      // For UPDATE_KEY the insert key path holds the new key path.
      if (entry.getChangeType() == DataChangeEntry.DataChangeType.UPDATE_KEY)
        ((KeyPathManagerProvider)m_binding).getKeyPathManager().changeKeyPath(entry.getKeyPath(),
                                                                              entry.getInsertKeyPath());
    }
  }

  public void handleDataException(DataExceptionEvent event)
  {
    // the binding's active data model reports these
  }

  private JUCtrlHierBinding m_binding;
}
