// Stand-in for the host framework: a view link from source attributes to destination attributes.
package oracle.jbo.server;

public class Association
{
  public Association(AssociationEnd source, AssociationEnd destination)
  {
    m_source = source;
    m_destination = destination;
  }

  public AssociationEnd getSourceEnd()
  {
    return m_source;
  }

  public AssociationEnd getDestinationEnd()
  {
    return m_destination;
  }

  private final AssociationEnd m_source;
  private final AssociationEnd m_destination;
}
