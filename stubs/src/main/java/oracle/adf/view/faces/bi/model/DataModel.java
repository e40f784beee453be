// Stand-in for the host framework: the data model of a cubic chart, over its data director.
package oracle.adf.view.faces.bi.model;

import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.dss.util.DataAccess;
import oracle.dss.util.DataDirector;

public abstract class DataModel
{
  public DataDirector getDataDirector()
  {
    return m_director;
  }

  public void setDataDirector(DataDirector director)
  {
    m_director = director;
  }

  public DataAccess getDataAccess()
  {
    return m_director == null ? null : m_director.getDataAccess(true);
  }

  /** 2 for a model that sends its own active data updates, 1 otherwise. */
  public int getADSType()
  {
    return this instanceof ActiveDataModel ? 2 : 1;
  }

  private DataDirector m_director;
}
