// Stand-in for the host framework: a receiver of pushed data changes.
package oracle.binding;

public interface DataChangeListener
{
  void dataChanged(DataChangeEvent event);

  void handleDataException(DataExceptionEvent event);
}
