package oracle.adfinternal.view.faces.dvt.model.binding.common;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.adf.model.DataControl;
import oracle.adf.view.rich.event.ActiveDataListener;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.model.dvt.binding.common.ThrowableLogger;
import oracle.adfinternal.view.faces.bi.activedata.ADSLoggerProvider;
import oracle.adfinternal.view.faces.model.AdfActiveDataModel;
import oracle.binding.DataChangeEvent;
import oracle.binding.DataChangeListener;
import oracle.binding.DataExceptionEvent;
import oracle.jbo.uicli.binding.JUControlBinding;

/**
 * The active data work of a binding's model. While the model has listeners, the binding receives
 * data changes; each change counts, and the binding's active data update for it reaches every
 * listener. The binding must be an ActiveBinding.
 */
public class ActiveBindingActiveDataModelImpl implements DataChangeListener
{
  public ActiveBindingActiveDataModelImpl(JUControlBinding binding, AdfActiveDataModel model)
  {
    m_binding = binding;
    m_model = model;
  }

  /**
   * No change events give a static model, PPR events a PPR model, and polled or pushed ones an
   * active model.
   */
  public ActiveDataModel.ActiveDataPolicy getActiveDataPolicy()
  {
    DataControl.DataChangeEventPolicy policy = m_binding.getDataControl().getDataChangeEventPolicy();
    if (policy == DataControl.DataChangeEventPolicy.NONE)
      return ActiveDataModel.ActiveDataPolicy.STATIC;
    if (policy == DataControl.DataChangeEventPolicy.PPR)
      return ActiveDataModel.ActiveDataPolicy.PPR;
    return ActiveDataModel.ActiveDataPolicy.ACTIVE;
  }

  /**
   * The first listener starts the binding's events from the given change count.
   */
  public synchronized void startActiveData(Collection<Object> rowKeys, int startChangeCount,
                                           ActiveDataListener listener)
  {
    // Every call sets the count, but it takes effect only at the next subscribe.
    m_startChangeCount = startChangeCount;
    // Checked before the listener is added, so only the first listener subscribes.
    if (m_listeners.isEmpty())
      subscribe();
    // A listener added twice is held once, so one stop removes it.
    if (!m_listeners.contains(listener))
      m_listeners.add(listener);
  }

  /**
   * The last listener stops the binding's events.
   */
  public synchronized void stopActiveData(Collection<Object> rowKeys, ActiveDataListener listener)
  {
    // An unknown listener removes nothing and so never unsubscribes.
    if (m_listeners.remove(listener) && m_listeners.isEmpty())
      unsubscribe();
  }

  public synchronized int getCurrentChangeCount()
  {
    return m_changeCount;
  }

  public void setBindingFullName(String bindingFullName)
  {
    m_bindingFullName = bindingFullName;
  }

  /**
   * The name set last, or else the binding's own full name.
   */
  public String getBindingFullName()
  {
    return m_bindingFullName != null ? m_bindingFullName : m_binding.getFullName();
  }

  /**
   * Listeners keep receiving changes, now from the new binding. The binding already held is kept as
   * it is: its startEvents hands its restored model the binding again.
   */
  public synchronized void setBinding(JUControlBinding binding)
  {
    if (binding == m_binding)
      return;
    // With no listeners nothing is subscribed, and the binding is only swapped.
    boolean active = !m_listeners.isEmpty();
    // The old binding is stopped and detached before it is replaced, so neither step reaches the
    // new one.
    if (active)
      unsubscribe();
    m_binding = binding;
    if (active)
      subscribe();
  }

  public JUControlBinding getBinding()
  {
    return m_binding;
  }

  /**
   * Subscribes to the binding's changes anew when there are listeners.
   */
  public synchronized void restartAcitveData()
  {
    if (!m_listeners.isEmpty())
    {
      unsubscribe();
      subscribe();
    }
  }

  /**
   * Logs the failure, also to the binding's own exception log when it keeps one.
   */
  public void handleDataException(DataExceptionEvent exceptionEvent)
  {
    Exception e = exceptionEvent.getException();
    s_logger.log(Level.WARNING, "data exception for " + getBindingFullName(), e);
    // A null exception is logged here but not handed to the binding.
    if (m_binding instanceof ThrowableLogger && e != null)
      ((ThrowableLogger)m_binding).logThrowable(e);
  }

  public void dataChanged(DataChangeEvent event)
  {
    ActiveDataUpdateEvent update;
    List<ActiveDataListener> listeners;
    synchronized (this)
    {
      if (m_listeners.isEmpty())
        return;
      // Counted even when the binding returns no update, so the update's id includes this change:
      // after two changes the next update has id 3.
      m_changeCount++;
      update = ((ActiveBinding)m_binding).createActiveDataUpdateEvent(event, m_model);
      // Listeners are called on this copy, outside the lock, so one that starts or stops active
      // data does not alter the loop.
      listeners = new ArrayList<ActiveDataListener>(m_listeners);
    }
    // A null update is counted but reaches no listener.
    if (update == null)
      return;
    if (m_binding instanceof ADSLoggerProvider && ((ADSLoggerProvider)m_binding).isADSLoggingEnabled())
    {
      PrintWriter writer = ((ADSLoggerProvider)m_binding).getActiveDataUpdateEventWriter();
      if (writer != null)
        writer.println(update);
    }
    for (ActiveDataListener listener : listeners)
      listener.dataChanged(update);
  }

  private void subscribe()
  {
    // Registered before events start, so changes sent as they start reach this model.
    m_binding.addDataChangeListener(this);
    ((ActiveBinding)m_binding).startEvents(m_startChangeCount);
  }

  private void unsubscribe()
  {
    ((ActiveBinding)m_binding).stopEvents();
    // Reverse of subscribe: events stop before the listener is removed.
    m_binding.removeDataChangeListener(this);
  }

  /**
   * Not final: setBinding replaces it.
   */
  private JUControlBinding m_binding;
  private final AdfActiveDataModel m_model;
  private String m_bindingFullName;
  private int m_changeCount;
  private int m_startChangeCount;
  private final List<ActiveDataListener> m_listeners = new ArrayList<ActiveDataListener>();
  private static final Logger s_logger = Logger.getLogger(ActiveBindingActiveDataModelImpl.class.getName());
}
