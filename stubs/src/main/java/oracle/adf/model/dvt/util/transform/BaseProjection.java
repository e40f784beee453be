// Stand-in for the host framework: a projection of rows onto a chart's edges: the layers of each edge, the data layer and the data items.
package oracle.adf.model.dvt.util.transform;

public interface BaseProjection
{
  String[][] getLayout();

  MemberInterface getDataLayer();

  MemberInterface[] getDataItems();
}
