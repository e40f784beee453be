// Stand-in for the host framework: a member of a tree chart, its QDR and its layer.
package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.dss.util.QDR;

public class TransformNode
{
  public TransformNode(QDR qdr, String layer)
  {
    m_qdr = qdr;
    m_layer = layer;
  }

  public QDR getQDR()
  {
    return m_qdr;
  }

  public MemberInterface getLayer()
  {
    return () -> m_layer;
  }

  private final QDR m_qdr;
  private final String m_layer;
}
