// Stand-in for the host framework: a data control with a change-event policy that pushes data changes to the bindings that started events.
package oracle.adf.model;

import java.util.ArrayList;
import java.util.List;

import oracle.binding.DataChangeEvent;
import oracle.jbo.uicli.binding.JUControlBinding;

public class DataControl
{
  public enum DataChangeEventPolicy { NONE, POLL, PUSH, PPR }

  public DataControl(DataChangeEventPolicy policy)
  {
    m_policy = policy;
  }

  public DataChangeEventPolicy getDataChangeEventPolicy()
  {
    return m_policy;
  }

  public synchronized void addEventBinding(JUControlBinding binding)
  {
    if (!m_bindings.contains(binding))
      m_bindings.add(binding);
  }

  public synchronized void removeEventBinding(JUControlBinding binding)
  {
    m_bindings.remove(binding);
  }

  /** Delivers a change to every binding that has started events. */
  public void push(DataChangeEvent event)
  {
    List<JUControlBinding> bindings;
    synchronized (this)
    {
      bindings = new ArrayList<JUControlBinding>(m_bindings);
    }
    for (JUControlBinding binding : bindings)
      binding.notifyDataChange(event);
  }

  private final DataChangeEventPolicy m_policy;
  private final List<JUControlBinding> m_bindings = new ArrayList<JUControlBinding>();
}
