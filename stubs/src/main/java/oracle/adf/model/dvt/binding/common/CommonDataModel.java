// Stand-in for the host framework: the data director of a cubic binding, reading the binding's rows into a data access.
package oracle.adf.model.dvt.binding.common;

import oracle.adfinternal.model.dvt.binding.cdf.CDFDataAccessImpl;
import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TransformDefinition;
import oracle.adfinternal.model.dvt.binding.transform.TransformRowIterator;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;

public class CommonDataModel implements DataDirector
{
  public CommonDataModel(CubicBinding binding)
  {
    m_binding = binding;
  }

  public boolean isCleaningUp()
  {
    return m_cleaningUp;
  }

  /** Stops serving data; the binding has replaced this director. */
  public void cleanUp()
  {
    m_cleaningUp = true;
    m_dataAccess = null;
  }

  /** Reads the binding's rows through the definition's row iterator when create is true and nothing was read yet. */
  public synchronized DataAccess getDataAccess(boolean create)
  {
    if (m_dataAccess == null && create && !m_cleaningUp)
    {
      TransformRowIterator rows = new TransformRowIterator(m_binding.getIteratorBinding().getAllRowsInRange());
      CubicDefinition def = m_binding.getCubicDefinition();
      if (def instanceof TransformDefinition)
        ((TransformDefinition)def).setRowIterator(rows);
      m_dataAccess = new CDFDataAccessImpl(rows.getRows(), m_binding.getDataItems());
    }
    return m_dataAccess;
  }

  private final CubicBinding m_binding;
  private DataAccess m_dataAccess;
  private boolean m_cleaningUp;
}
