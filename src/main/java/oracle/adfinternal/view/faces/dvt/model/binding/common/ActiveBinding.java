package oracle.adfinternal.view.faces.dvt.model.binding.common;

import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.binding.DataChangeEvent;

/**
 * A binding whose model sends active data: it starts and stops receiving data changes and turns
 * each of them into an active data update of the model.
 */
public interface ActiveBinding
{
  /**
   * Null when the change gives the model nothing to update.
   */
  ActiveDataUpdateEvent createActiveDataUpdateEvent(DataChangeEvent dataChangeEvent, ActiveDataModel model);

  /**
   * The model passes the count its listeners started from.
   */
  int startEvents(int fromIndex);

  /**
   * Called before the model removes itself as the binding's listener.
   */
  void stopEvents();
}
