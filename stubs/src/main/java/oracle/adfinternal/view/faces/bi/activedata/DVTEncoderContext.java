// Stand-in for the host framework: what a chart's encoder finds in its model, by name.
package oracle.adfinternal.view.faces.bi.activedata;

import java.util.Map;

public interface DVTEncoderContext
{
  Map<String, Object> getEncoderEnvironment();
}
