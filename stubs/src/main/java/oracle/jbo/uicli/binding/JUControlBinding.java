// Stand-in for the host framework: a control binding of a binding container, with its iterator, data control, saved state and data-change events.
package oracle.jbo.uicli.binding;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.adf.model.DataControl;
import oracle.adf.model.binding.DCBindingContainer;
import oracle.adf.model.binding.DCIteratorBinding;
import oracle.binding.DataChangeEvent;
import oracle.binding.DataChangeListener;
import oracle.jbo.AttributeDef;
import oracle.jbo.server.ViewObjectImpl;

public abstract class JUControlBinding
{
  public void setBindingContainer(DCBindingContainer container, String name)
  {
    m_container = container;
    m_name = name;
  }

  public DCBindingContainer getBindingContainer()
  {
    return m_container;
  }

  public String getFullName()
  {
    return m_container.getName() + "." + m_name;
  }

  public void setIteratorBinding(JUIteratorBinding iterBinding)
  {
    m_iterBinding = iterBinding;
  }

  public JUIteratorBinding getIteratorBinding()
  {
    return m_iterBinding;
  }

  public DCIteratorBinding getDCIteratorBinding()
  {
    return m_iterBinding;
  }

  public ViewObjectImpl getViewObject()
  {
    return m_iterBinding == null ? null : m_iterBinding.getViewObject();
  }

  public AttributeDef findAttributeDef(String name)
  {
    return getViewObject().findAttributeDef(name);
  }

  public Locale getLocaleContext()
  {
    return Locale.getDefault(Locale.Category.FORMAT);
  }

  public DataControl getDataControl()
  {
    return m_container.getDataControl();
  }

  protected DataControl.DataChangeEventPolicy getDataChangeEventPolicy()
  {
    return getDataControl().getDataChangeEventPolicy();
  }

  protected boolean isPushDataChangeEvents()
  {
    return getDataChangeEventPolicy() == DataControl.DataChangeEventPolicy.PUSH;
  }

  /** Holds on to the data control while pushed changes are expected. */
  protected void pinDataControl(boolean pin)
  {
    m_pinned = pin ? getDataControl() : null;
  }

  protected DCIteratorBinding.RenderHintTypes getIteratorRenderHint()
  {
    return m_iterBinding.getRenderHint();
  }

  protected Object getStateObject(String key)
  {
    return getState().get(key);
  }

  protected void setStateObject(String key, Object value)
  {
    getState().put(key, value);
  }

  /** Drops the reference to the saved state; the state itself stays with the binding container. */
  protected void clearStateManagerCaches()
  {
    m_state = null;
  }

  private Map<String, Object> getState()
  {
    if (m_state == null)
      m_state = m_container.getBindingState(getFullName());
    return m_state;
  }

  /** Starts receiving the data control's pushed changes; returns the id of the last change received. */
  protected int startEvents(int fromIndex)
  {
    getDataControl().addEventBinding(this);
    return m_lastEventId;
  }

  protected void stopEvents()
  {
    getDataControl().removeEventBinding(this);
  }

  protected int getLastEventId()
  {
    return m_lastEventId;
  }

  public synchronized void addDataChangeListener(DataChangeListener listener)
  {
    m_listeners.add(listener);
  }

  public synchronized void removeDataChangeListener(DataChangeListener listener)
  {
    m_listeners.remove(listener);
  }

  /** Called by the data control for each pushed change while events are started. */
  public void notifyDataChange(DataChangeEvent event)
  {
    List<DataChangeListener> listeners;
    synchronized (this)
    {
      m_lastEventId = (int)event.getEventId();
      listeners = new ArrayList<DataChangeListener>(m_listeners);
    }
    for (DataChangeListener listener : listeners)
      listener.dataChanged(event);
  }

  /** The value of a named property of the binding, as a page expression reads it. */
  public Object get(String key)
  {
    return internalGet(key);
  }

  protected Object internalGet(String key)
  {
    return null;
  }

  private DCBindingContainer m_container;
  private String m_name;
  private JUIteratorBinding m_iterBinding;
  private Map<String, Object> m_state;
  private DataControl m_pinned;
  private int m_lastEventId;
  private final List<DataChangeListener> m_listeners = new ArrayList<DataChangeListener>();
}
