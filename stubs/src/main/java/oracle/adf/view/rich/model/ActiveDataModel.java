// Stand-in for the host framework: a model that sends active data updates to its listeners.
package oracle.adf.view.rich.model;

import java.util.Collection;

import oracle.adf.view.rich.event.ActiveDataListener;

public interface ActiveDataModel
{
  enum ActiveDataPolicy { STATIC, ACTIVE, PPR }

  ActiveDataPolicy getActiveDataPolicy();

  void startActiveData(Collection<Object> rowKeys, int startChangeCount, ActiveDataListener listener);

  void stopActiveData(Collection<Object> rowKeys, ActiveDataListener listener);

  int getCurrentChangeCount();
}
