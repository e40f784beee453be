package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.HashMap;

import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

/**
 * A task of a resource in the scheduling gantt.
 */
final class FacesScheduleTask extends FacesTask
{
  /**
   * Behaves as FacesTask; only its type differs.
   */
  FacesScheduleTask(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    super(defn, node, map);
  }
}
