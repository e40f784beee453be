// Stand-in for the host framework: a page's binding container, its iterator and control bindings by name, and their saved state.
package oracle.adf.model.binding;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.adf.model.DataControl;
import oracle.jbo.uicli.binding.JUControlBinding;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

public class DCBindingContainer extends AbstractMap<String, Object>
{
  public DCBindingContainer(String name, DataControl dataControl)
  {
    m_name = name;
    m_dataControl = dataControl;
  }

  public String getName()
  {
    return m_name;
  }

  public DataControl getDataControl()
  {
    return m_dataControl;
  }

  public void addIteratorBinding(DCIteratorBinding iterBinding)
  {
    m_iterBindings.add(iterBinding);
    m_bindings.put(iterBinding.getName(), iterBinding);
  }

  public void addControlBinding(String name, JUControlBinding binding)
  {
    m_bindings.put(name, binding);
    binding.setBindingContainer(this, name);
  }

  public List getIterBindingList()
  {
    return m_iterBindings;
  }

  /** Hands every hierarchical control binding the rows of its iterator anew. */
  public void refreshControl()
  {
    for (Object binding : m_bindings.values())
      if (binding instanceof JUCtrlHierBinding)
      {
        JUCtrlHierBinding hier = (JUCtrlHierBinding)binding;
        hier.updateValuesFromRows(hier.getIteratorBinding().getAllRowsInRange(), true);
      }
  }

  /** The state a control binding keeps across requests, by its full name. */
  public synchronized Map<String, Object> getBindingState(String fullName)
  {
    return m_states.computeIfAbsent(fullName, k -> new HashMap<String, Object>());
  }

  @Override
  public Set<Map.Entry<String, Object>> entrySet()
  {
    return m_bindings.entrySet();
  }

  private final String m_name;
  private final DataControl m_dataControl;
  private final List<DCIteratorBinding> m_iterBindings = new ArrayList<DCIteratorBinding>();
  private final Map<String, Object> m_bindings = new LinkedHashMap<String, Object>();
  private final Map<String, Map<String, Object>> m_states = new HashMap<String, Map<String, Object>>();
}
