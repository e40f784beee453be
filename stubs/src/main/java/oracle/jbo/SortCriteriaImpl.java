// Stand-in for the host framework: a sort criterion by attribute name and direction.
package oracle.jbo;

public class SortCriteriaImpl implements SortCriteria
{
  public SortCriteriaImpl(String attributeName, boolean descending)
  {
    m_attributeName = attributeName;
    m_descending = descending;
  }

  public String getAttributeName()
  {
    return m_attributeName;
  }

  public boolean isDescending()
  {
    return m_descending;
  }

  private final String m_attributeName;
  private final boolean m_descending;
}
