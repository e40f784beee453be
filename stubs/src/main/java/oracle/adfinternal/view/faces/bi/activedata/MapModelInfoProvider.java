// Stand-in for the host framework: the client keys of a map's points, for its encoder.
package oracle.adfinternal.view.faces.bi.activedata;

import java.util.Map;

public interface MapModelInfoProvider
{
  String getClientKey(Object[] keyPath);

  void keyPathInserted(Object[] keyPath, Map<String, Object> attrs);

  void keyPathRemoved(Object[] keyPath);
}
