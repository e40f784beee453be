// Stand-in for the host framework: the data layer of a rowset chart definition and its data members.
package oracle.adfinternal.model.dvt.binding.transform;

import java.util.Arrays;

import oracle.adf.model.dvt.util.transform.MemberInterface;

public class DataLayer
{
  DataLayer(String[] members)
  {
    m_members = members;
  }

  public MemberInterface getDataMember(String name)
  {
    return Arrays.asList(m_members).contains(name) ? () -> name : null;
  }

  private final String[] m_members;
}
