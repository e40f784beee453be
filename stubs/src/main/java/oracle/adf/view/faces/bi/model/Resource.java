// Stand-in for the host framework: a resource of the scheduling gantt, with its working time and tasks.
package oracle.adf.view.faces.bi.model;

import java.util.List;

public interface Resource extends BaseResource
{
  String getWorkingStartTime();

  String getWorkingEndTime();

  int[] getWorkingDaysOfTheWeek();

  List<Task> getTasks();
}
