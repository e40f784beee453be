// Stand-in for the host framework: a model that gives the resource of a row.
package oracle.adf.view.faces.bi.model;

public interface ResourceIndex
{
  BaseResource getResource();

  BaseResource getResource(Object node);
}
