// Stand-in for the host framework: a selection of map items.
package oracle.adf.view.faces.bi.event;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import oracle.adf.view.faces.bi.component.geoMap.DataContent;

public class MapSelectionEvent extends EventObject
{
  public MapSelectionEvent(Object source, List<DataContent> items)
  {
    super(source);
    m_items = items;
  }

  public Iterator getIterator()
  {
    return m_items.iterator();
  }

  private final List<DataContent> m_items;
  private static final long serialVersionUID = 1L;
}
