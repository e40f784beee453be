// Stand-in for the host framework: a pushed data change, an id and its list of changes.
package oracle.binding;

import java.util.EventObject;
import java.util.List;

public class DataChangeEvent extends EventObject
{
  public DataChangeEvent(Object source, long eventId, List<DataChangeEntry> changeList)
  {
    super(source);
    m_eventId = eventId;
    m_changeList = changeList;
  }

  public long getEventId()
  {
    return m_eventId;
  }

  public List<DataChangeEntry> getChangeList()
  {
    return m_changeList;
  }

  private final long m_eventId;
  private final List<DataChangeEntry> m_changeList;
  private static final long serialVersionUID = 1L;
}
