// Stand-in for the host framework: one end of a view link, a view object and its linked attributes.
package oracle.jbo.server;

public class AssociationEnd
{
  public AssociationEnd(ViewObjectImpl viewObject, AttributeDefImpl[] attrs)
  {
    m_viewObject = viewObject;
    m_attrs = attrs;
  }

  public ViewObjectImpl getViewObject()
  {
    return m_viewObject;
  }

  public AttributeDefImpl[] getAttributeDefImpls()
  {
    return m_attrs;
  }

  private final ViewObjectImpl m_viewObject;
  private final AttributeDefImpl[] m_attrs;
}
