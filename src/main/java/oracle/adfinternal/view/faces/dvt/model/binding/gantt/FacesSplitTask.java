/*
 * Exposes one piece of a split task to the gantt by reading its id, start and end through the node
 * definition's attribute map; each value is null when that property is unmapped.
 */
package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.Date;
import java.util.HashMap;

import oracle.adf.view.faces.bi.model.SplitTask;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.util.ComponentUtils;

/**
 * One piece of a split task, over its node binding.
 */
final class FacesSplitTask extends FacesNode implements SplitTask
{
  FacesSplitTask(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    super(defn, node, map);
  }

  public String getSplitId()
  {
    // Any attribute object is turned into its string form, null staying null.
    return ComponentUtils.resolveString(getAttribute("splitId"));
  }

  public Date getStartTime()
  {
    // The mapped attribute must hold a Date, or the cast throws.
    return (Date)getAttribute("startTime");
  }

  public Date getEndTime()
  {
    return (Date)getAttribute("endTime");
  }
}
