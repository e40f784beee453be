// Stand-in for the host framework: the receiver of a model's active data updates.
package oracle.adf.view.rich.event;

public interface ActiveDataListener
{
  void dataChanged(ActiveDataUpdateEvent event);
}
