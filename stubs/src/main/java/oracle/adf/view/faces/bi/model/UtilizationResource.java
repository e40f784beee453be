// Stand-in for the host framework: a resource of the resource utilization gantt, with its time buckets.
package oracle.adf.view.faces.bi.model;

import java.util.List;

public interface UtilizationResource extends BaseResource
{
  List<TimeBucket> getTimeBuckets();
}
