// Stand-in for the host framework: the data cells of a cubic chart, one row per binding row and one column per data item.
package oracle.adfinternal.model.dvt.binding.cdf;

import java.util.Arrays;
import java.util.List;

import oracle.dss.util.DataAccess;
import oracle.jbo.Row;

public class CDFDataAccessImpl implements DataAccess
{
  public CDFDataAccessImpl(Row[] rows, List<String> dataItems)
  {
    m_dataItems = dataItems;
    m_values = new Object[rows.length][dataItems.size()];
    for (int r = 0; r < rows.length; r++)
      for (int c = 0; c < dataItems.size(); c++)
        m_values[r][c] = rows[r].getAttribute(dataItems.get(c));
  }

  public Object getValue(int row, int column)
  {
    return m_values[row][column];
  }

  @Override
  public String toString()
  {
    StringBuilder text = new StringBuilder(m_dataItems.toString());
    for (Object[] row : m_values)
      text.append(System.lineSeparator()).append(Arrays.toString(row));
    return text.toString();
  }

  private final List<String> m_dataItems;
  private final Object[][] m_values;
}
