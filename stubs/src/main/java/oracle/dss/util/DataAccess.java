// Stand-in for the host framework: the cells of a chart's data, as its data director gives them.
package oracle.dss.util;

public interface DataAccess
{
}
