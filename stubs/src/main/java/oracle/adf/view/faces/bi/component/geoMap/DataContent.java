// Stand-in for the host framework: one selected item of a map, by the client key of its row.
package oracle.adf.view.faces.bi.component.geoMap;

public class DataContent
{
  public DataContent(Object rowId)
  {
    m_rowId = rowId;
  }

  public Object getRowId()
  {
    return m_rowId;
  }

  private final Object m_rowId;
}
