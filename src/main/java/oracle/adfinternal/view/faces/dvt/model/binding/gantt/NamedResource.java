package oracle.adfinternal.view.faces.dvt.model.binding.gantt;

import oracle.adf.view.faces.bi.model.Resource;

/**
 * <p> A Gantt chart resource that also has a name.</p>
 */
public interface NamedResource extends Resource
{

  /**
   * Returns the name of the resource
   * @return resource name
   */
  public String getResourceName();
}
