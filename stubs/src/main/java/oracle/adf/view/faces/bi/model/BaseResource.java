// Stand-in for the host framework: a gantt resource, as the chart reads it.
package oracle.adf.view.faces.bi.model;

import java.util.List;

public interface BaseResource
{
  String getResourceId();

  List<BaseResource> getSubResources();
}
