// Stand-in for the host framework: an iterator binding over the rows of a view object.
package oracle.adf.model.binding;

import java.util.ArrayList;
import java.util.List;

import oracle.jbo.AttributeDef;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.SortCriteria;
import oracle.jbo.server.ViewObjectImpl;

public class DCIteratorBinding
{
  public enum RenderHintTypes { immediate, background }

  public DCIteratorBinding(String name, ViewObjectImpl viewObject)
  {
    m_name = name;
    m_viewObject = viewObject;
  }

  public String getName()
  {
    return m_name;
  }

  public ViewObjectImpl getViewObject()
  {
    return m_viewObject;
  }

  public RenderHintTypes getRenderHint()
  {
    return m_renderHint;
  }

  public void setRenderHint(RenderHintTypes renderHint)
  {
    m_renderHint = renderHint;
  }

  public boolean isAttributeSortable(AttributeDef def)
  {
    return m_viewObject.getAttributeIndexOf(def.getName()) >= 0;
  }

  public void applySortCriteria(SortCriteria[] sortCriteria)
  {
    m_viewObject.setSortCriteria(sortCriteria);
  }

  public SortCriteria[] getSortCriteria()
  {
    return m_viewObject.getSortCriteria();
  }

  public void executeQuery()
  {
    m_viewObject.executeQuery();
  }

  public Row[] getAllRowsInRange()
  {
    // Returns every row of the view object, with no range start or range size, unlike ADF, whose
    // iterator binding gives only the rows in its current range.
    return m_viewObject.getRows().toArray(new Row[0]);
  }

  /** The rows whose attribute equals the value, at most maxRows of them (all when maxRows is 0 or less). */
  public RowIterator findRowsByAttributeValue(String attrName, boolean caseSensitive, Object value, int maxRows)
  {
    List<Row> found = new ArrayList<Row>();
    int index = m_viewObject.getAttributeIndexOf(attrName);
    for (Row row : index < 0 ? new ArrayList<Row>() : m_viewObject.getRows())
    {
      Object attr = row.getAttribute(index);
      if (attr != null && value != null &&
          (caseSensitive ? attr.equals(value) : attr.toString().equalsIgnoreCase(value.toString())))
        found.add(row);
      if (maxRows > 0 && found.size() == maxRows)
        break;
    }
    return new RowIterator(found);
  }

  private final String m_name;
  private final ViewObjectImpl m_viewObject;
  private RenderHintTypes m_renderHint = RenderHintTypes.immediate;
}
