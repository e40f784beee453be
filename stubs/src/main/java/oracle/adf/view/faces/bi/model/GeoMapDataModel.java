// Stand-in for the host framework: the data model of a map's point theme, a list of rows.
package oracle.adf.view.faces.bi.model;

import java.util.ArrayList;

public abstract class GeoMapDataModel
{
  protected ArrayList m_arrList;
}
