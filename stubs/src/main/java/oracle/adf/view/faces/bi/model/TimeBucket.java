// Stand-in for the host framework: a time bucket of a utilization resource: its time and its metric values.
package oracle.adf.view.faces.bi.model;

import java.util.Date;
import java.util.List;

public interface TimeBucket
{
  Date getTime();

  List<Object> getValues();
}
