/*
 * Exposes one occurrence of a recurring task to the gantt by reading its id, start and end through
 * the node definition's attribute map; each value is null when the definition does not map that
 * property.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.Date;
import java.util.HashMap;

import oracle.adf.view.faces.bi.model.RecurringTask;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.util.ComponentUtils;

/**
 * One occurrence of a recurring task, over its node binding.
 */
final class FacesRecurringTask extends FacesNode implements RecurringTask
{
  FacesRecurringTask(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    super(defn, node, map);
  }

  public String getRecurringTaskId()
  {
    // The mapped attribute may hold any object; it is turned into its string form, and null stays
    // null.
    return ComponentUtils.resolveString(getAttribute("recurringTaskId"));
  }

  public Date getStartTime()
  {
    // The cast requires the mapped attribute to hold a Date, or it throws ClassCastException.
    return (Date)getAttribute("startTime");
  }

  public Date getEndTime()
  {
    return (Date)getAttribute("endTime");
  }
}
