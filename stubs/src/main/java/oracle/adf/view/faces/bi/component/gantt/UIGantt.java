// Stand-in for the host framework: the gantt component, as the source of its events.
package oracle.adf.view.faces.bi.component.gantt;

import javax.faces.component.UIComponentBase;

public class UIGantt extends UIComponentBase
{
  @Override
  public String getFamily()
  {
    return "dvt.gantt";
  }
}
