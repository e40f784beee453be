package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

import oracle.adf.view.faces.bi.model.RecurringTask;
import oracle.adf.view.faces.bi.model.SplitTask;
import oracle.adf.view.faces.bi.model.Task;
import oracle.adfinternal.model.dvt.binding.gantt.NodeDefinition;
import oracle.jbo.uicli.binding.JUCtrlHierNodeBinding;

import org.apache.myfaces.trinidad.util.ComponentUtils;

/**
 * Presents one node binding as a gantt task. Its split and recurring tasks come through the
 * "splitTasks" and "recurringTasks" accessors, with the shared "SplitTasks" and "RecurringTasks"
 * definitions.
 */
abstract class FacesTask extends FacesNode implements Task
{
  FacesTask(
    NodeDefinition defn,
    JUCtrlHierNodeBinding node,
    HashMap<String, NodeDefinition> map)
  {
    super(defn, node, map);
  }

  public String getTaskId()
  {
    // The value is resolved to a string; null when taskId is not mapped.
    return ComponentUtils.resolveString(getAttribute("taskId"));
  }

  public Date getStartTime()
  {
    return (Date)getAttribute("startTime");
  }

  public Date getEndTime()
  {
    return (Date)getAttribute("endTime");
  }

  public List<SplitTask> getSplitTasks()
  {
    // Null when splitTasks is unmapped or the map has no SplitTasks definition.
    return getChildren("splitTasks", "SplitTasks", FacesSplitTask::new);
  }

  public List<RecurringTask> getRecurringTasks()
  {
    // Null when recurringTasks is unmapped or the map has no RecurringTasks definition.
    return getChildren("recurringTasks", "RecurringTasks", FacesRecurringTask::new);
  }
}
