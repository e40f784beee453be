// Stand-in for the host framework: a queried row; a set value is kept and written back to its table.
package oracle.jbo.server;

import oracle.jbo.Key;
import oracle.jbo.Row;

public class ViewRowImpl implements Row
{
  ViewRowImpl(ViewObjectImpl viewObject, Object[] values)
  {
    m_viewObject = viewObject;
    m_values = values;
  }

  public ViewObjectImpl getViewObject()
  {
    return m_viewObject;
  }

  public Key getKey()
  {
    int[] keys = m_viewObject.getKeyIndexes();
    Object[] values = new Object[keys.length];
    for (int i = 0; i < keys.length; i++)
      values[i] = m_values[keys[i]];
    return new Key(values);
  }

  public Object getAttribute(String name)
  {
    return getAttribute(m_viewObject.getAttributeIndexOf(name));
  }

  public Object getAttribute(int index)
  {
    // An unknown name or index throws IllegalArgumentException here, unlike ADF Business
    // Components, which throws its NoDefException.
    if (index < 0 || index >= m_values.length)
      throw new IllegalArgumentException("No attribute at " + index + " in " + m_viewObject.getName());
    return m_values[index];
  }

  public void setAttribute(String name, Object value)
  {
    int index = m_viewObject.getAttributeIndexOf(name);
    getAttribute(index);
    Key oldKey = getKey();
    m_viewObject.writeAttribute(index, value, oldKey);
    m_values[index] = value;
  }

  private final ViewObjectImpl m_viewObject;
  private final Object[] m_values;
}
