// Stand-in for the host framework: the definition of a view link.
package oracle.jbo.server;

public class AssociationDefImpl
{
  public AssociationDefImpl(Association association)
  {
    m_association = association;
  }

  public Association getAssociation()
  {
    return m_association;
  }

  private final Association m_association;
}
