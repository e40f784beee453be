package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oracle.adf.view.faces.bi.model.TimeBucket;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * A time bucket of a utilization resource: its time, and the value of each metric of the
 * definition, the metrics being attribute names.
 */
final class FacesTimeBucket extends FacesNode implements TimeBucket
{
  FacesTimeBucket(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    super(defn, node, map);
  }

  public Date getTime()
  {
    return (Date)getAttribute("time");
  }

  /**
   * Null when the definition has no metrics.
   */
  public List<Object> getValues()
  {
    // Metrics are read as attribute names directly, not through the attribute map.
    List<String> _metrics = m_defn.getMetrics();
    if (_metrics == null)
      return null;
    // Values keep the metrics' order: value i belongs to metric i.
    List<Object> _values = new ArrayList<Object>(_metrics.size());
    for (String _metric : _metrics)
      _values.add(m_node.getAttribute(_metric));
    return _values;
  }
}
