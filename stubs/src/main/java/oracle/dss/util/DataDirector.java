// Stand-in for the host framework: the source of a chart's data access.
package oracle.dss.util;

public interface DataDirector
{
  /** The data access, built first when create is true and there is none. */
  DataAccess getDataAccess(boolean create);
}
