// Stand-in for the host framework: how a gantt node type maps to a view object: its attributes, accessors and metrics by property.
package oracle.adfinternal.model.dvt.binding.gantt;

import java.util.List;
import java.util.Map;

public class NodeDefinition
{
  /** type is one of Tasks, SubTasks, SplitTasks, RecurringTasks, Resources, Subresources, TimeBuckets. */
  public NodeDefinition(String type, String defName, Map<String, Object> attrMap, Map<String, Object> accessorMap,
                        List<String> metrics)
  {
    m_type = type;
    m_defName = defName;
    m_attrMap = attrMap;
    m_accessorMap = accessorMap;
    m_metrics = metrics;
  }

  public String getType()
  {
    return m_type;
  }

  public String getDefName()
  {
    return m_defName;
  }

  public Map<String, Object> getAttrMap()
  {
    return m_attrMap;
  }

  public Map<String, Object> getAccessorMap()
  {
    return m_accessorMap;
  }

  public List<String> getMetrics()
  {
    return m_metrics;
  }

  private final String m_type;
  private final String m_defName;
  private final Map<String, Object> m_attrMap;
  private final Map<String, Object> m_accessorMap;
  private final List<String> m_metrics;
}
