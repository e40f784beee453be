// Stand-in for the host framework: an active data update sent to a chart, an id and its changes.
package oracle.adf.view.rich.event;

import java.util.EventObject;
import java.util.List;

public abstract class ActiveDataUpdateEvent extends EventObject
{
  protected ActiveDataUpdateEvent(Object source)
  {
    super(source);
  }

  public abstract List<ActiveDataEntry> getChangeList();

  public abstract int getEventId();

  public abstract long getEventTime();

  private static final long serialVersionUID = 1L;
}
