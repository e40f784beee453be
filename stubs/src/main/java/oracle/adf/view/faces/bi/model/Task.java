// Stand-in for the host framework: a gantt task, as the chart reads it.
package oracle.adf.view.faces.bi.model;

import java.util.Date;
import java.util.List;

public interface Task
{
  String getTaskId();

  Date getStartTime();

  Date getEndTime();

  List<SplitTask> getSplitTasks();

  List<RecurringTask> getRecurringTasks();
}
