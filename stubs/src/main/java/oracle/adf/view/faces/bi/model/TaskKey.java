// Stand-in for the host framework: a model that gives the row keys of tasks by their ids.
package oracle.adf.view.faces.bi.model;

import java.util.HashMap;
import java.util.List;

public interface TaskKey
{
  HashMap<String, Object> getKeys(List<String> taskIDs);
}
