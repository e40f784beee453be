// Stand-in for the host framework: the receiver of map clicks.
package oracle.adf.view.faces.bi.event;

import javax.faces.event.AbortProcessingException;

public interface MapClickActionListener
{
  void processClickAction(MapClickActionEvent event) throws AbortProcessingException;
}
