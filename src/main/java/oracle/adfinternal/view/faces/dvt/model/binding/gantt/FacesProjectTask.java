package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.Date;
import java.util.HashMap;

import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * A task of the project gantt, which also has actual start and end times.
 */
final class FacesProjectTask extends FacesTask
{
  FacesProjectTask(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    super(defn, node, map);
  }

  public Date getActualStartTime()
  {
    // Null when the definition does not map the property; any other value must be a Date.
    return (Date)getAttribute("actualStartTime");
  }

  public Date getActualEndTime()
  {
    return (Date)getAttribute("actualEndTime");
  }
}
