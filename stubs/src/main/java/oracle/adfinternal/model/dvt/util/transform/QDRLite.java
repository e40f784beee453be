// Stand-in for the host framework: a light qualified data reference, dimension and member pairs, equal by content.
package oracle.adfinternal.model.dvt.util.transform;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import oracle.dss.util.QDR;

public class QDRLite implements Cloneable
{
  public QDRLite(String dataLayer)
  {
    m_dataLayer = dataLayer;
  }

  public QDR getQDR()
  {
    return new QDR(m_dataLayer, new LinkedHashMap<String, Object>(m_members));
  }

  public void addDimMemberPair(String dimension, String member)
  {
    m_members.put(dimension, member);
  }

  public Object getDimMember(String dimension)
  {
    return m_members.get(dimension);
  }

  public void removeDimMemberPair(String dimension)
  {
    m_members.remove(dimension);
  }

  @Override
  public Object clone() throws CloneNotSupportedException
  {
    QDRLite copy = (QDRLite)super.clone();
    copy.m_members = new LinkedHashMap<String, Object>(m_members);
    return copy;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof QDRLite && m_members.equals(((QDRLite)o).m_members) &&
           Objects.equals(m_dataLayer, ((QDRLite)o).m_dataLayer);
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
  private Map<String, Object> m_members = new LinkedHashMap<String, Object>();
}
