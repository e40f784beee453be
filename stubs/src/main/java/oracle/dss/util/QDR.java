// Stand-in for the host framework: a qualified data reference, the member of each dimension that locates a data cell.
package oracle.dss.util;

import java.util.Map;

public class QDR
{
  public QDR(String dataLayer, Map<String, Object> members)
  {
    m_dataLayer = dataLayer;
    m_members = members;
  }


  @Override
  public boolean equals(Object o)
  {
    return o instanceof QDR && m_members.equals(((QDR)o).m_members) &&
           java.util.Objects.equals(m_dataLayer, ((QDR)o).m_dataLayer);
  }

  @Override
  public int hashCode()
  {
    return m_members.hashCode();
  }

  @Override
  public String toString()
  {
    return m_dataLayer + m_members;
  }

  private final String m_dataLayer;
  private final Map<String, Object> m_members;
}
