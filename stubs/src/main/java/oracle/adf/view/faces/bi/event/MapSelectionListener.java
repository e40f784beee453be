// Stand-in for the host framework: the receiver of map selections.
package oracle.adf.view.faces.bi.event;

import javax.faces.event.AbortProcessingException;

public interface MapSelectionListener
{
  void processSelection(MapSelectionEvent event) throws AbortProcessingException;
}
