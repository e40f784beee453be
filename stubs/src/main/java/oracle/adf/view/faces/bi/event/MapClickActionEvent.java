// Stand-in for the host framework: a click on a map point, by the client key of its row.
package oracle.adf.view.faces.bi.event;

import java.util.EventObject;

public class MapClickActionEvent extends EventObject
{
  public MapClickActionEvent(Object source, Object rowId)
  {
    super(source);
    m_rowId = rowId;
  }

  public Object getRowId()
  {
    return m_rowId;
  }

  private final Object m_rowId;
  private static final long serialVersionUID = 1L;
}
