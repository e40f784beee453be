// Stand-in for the host framework: a set of rows with a current row.
package oracle.jbo;

import java.util.ArrayList;
import java.util.List;

public class RowIterator
{
  public RowIterator(List<Row> rows)
  {
    setRows(rows);
  }

  /**
   * Leaves the current row as it is, while ADF's first() makes the first row current.
   */
  public Row first()
  {
    return getRows().isEmpty() ? null : getRows().get(0);
  }

  public Row getCurrentRow()
  {
    return m_current;
  }

  public void setCurrentRow(Row row)
  {
    m_current = row;
  }

  public List<Row> getRows()
  {
    return m_rows;
  }

  protected void setRows(List<Row> rows)
  {
    m_rows = new ArrayList<Row>(rows);
    m_current = m_rows.isEmpty() ? null : m_rows.get(0);
  }

  private List<Row> m_rows;
  private Row m_current;
}
