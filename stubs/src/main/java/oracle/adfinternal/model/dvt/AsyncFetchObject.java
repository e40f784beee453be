// Stand-in for the host framework: a background fetch request for a range of data cells.
package oracle.adfinternal.model.dvt;

public class AsyncFetchObject
{
  public AsyncFetchObject(int row, int column, int rowCount, int columnCount)
  {
    m_row = row;
    m_column = column;
    m_rowCount = rowCount;
    m_columnCount = columnCount;
  }

  private final int m_row;
  private final int m_column;
  private final int m_rowCount;
  private final int m_columnCount;
}
