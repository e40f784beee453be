// Stand-in for the host framework: a model that gives the time bucket of a row.
package oracle.adf.view.faces.bi.model;

public interface TimeBucketIndex
{
  TimeBucket getTimeBucket();

  TimeBucket getTimeBucket(Object node);
}
