// Stand-in for the host framework: one sort criterion of a query.
package oracle.jbo;

public interface SortCriteria
{
  String getAttributeName();

  boolean isDescending();
}
