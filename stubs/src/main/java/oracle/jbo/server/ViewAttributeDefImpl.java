// Stand-in for the host framework: a view-link accessor attribute, whose value is a row's detail rows.
package oracle.jbo.server;

import oracle.jbo.RowIterator;

public class ViewAttributeDefImpl extends AttributeDefImpl
{
  public ViewAttributeDefImpl(String name, AssociationDefImpl viewLink)
  {
    super(name, null, RowIterator.class);
    m_viewLink = viewLink;
  }

  public AssociationDefImpl getViewLinkAccessorDef()
  {
    return m_viewLink;
  }

  private final AssociationDefImpl m_viewLink;
}
