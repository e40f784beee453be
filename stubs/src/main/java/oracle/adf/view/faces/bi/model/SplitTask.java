// Stand-in for the host framework: one piece of a task that is split in time.
package oracle.adf.view.faces.bi.model;

import java.util.Date;

public interface SplitTask
{
  String getSplitId();

  Date getStartTime();

  Date getEndTime();
}
