// Stand-in for the host framework: the cursor over the rows a rowset transform has read.
package oracle.adfinternal.model.dvt.binding.transform;

import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.jbo.Row;

public class TransformRowIterator implements RowIterator
{
  public TransformRowIterator(Row[] rows)
  {
    m_rows = rows;
  }

  public Row[] getRows()
  {
    return m_rows;
  }

  public void close()
  {
    m_closed = true;
  }

  public boolean isClosed()
  {
    return m_closed;
  }

  private final Row[] m_rows;
  private boolean m_closed;
}
