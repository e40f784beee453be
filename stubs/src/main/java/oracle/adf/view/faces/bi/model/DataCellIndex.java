// Stand-in for the host framework: the position of a data cell in a chart's data.
package oracle.adf.view.faces.bi.model;

public class DataCellIndex
{
  public DataCellIndex(int row, int column)
  {
    m_row = row;
    m_column = column;
  }

  public int getRow()
  {
    return m_row;
  }

  public int getColumn()
  {
    return m_column;
  }

  private final int m_row;
  private final int m_column;
}
