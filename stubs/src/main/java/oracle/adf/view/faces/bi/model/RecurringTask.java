// Stand-in for the host framework: one occurrence of a recurring task.
package oracle.adf.view.faces.bi.model;

import java.util.Date;

public interface RecurringTask
{
  String getRecurringTaskId();

  Date getStartTime();

  Date getEndTime();
}
