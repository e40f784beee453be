// Stand-in for the host framework: a row key, the values of a row's key attributes, equal by value.
package oracle.jbo;

import java.util.Arrays;

public class Key implements java.io.Serializable
{
  public Key(Object[] values)
  {
    m_values = values;
  }

  public Object[] getKeyValues()
  {
    return m_values;
  }

  @Override
  public boolean equals(Object o)
  {
    return o instanceof Key && Arrays.equals(m_values, ((Key)o).m_values);
  }

  @Override
  public int hashCode()
  {
    return Arrays.hashCode(m_values);
  }

  @Override
  public String toString()
  {
    return Arrays.toString(m_values);
  }

  private final Object[] m_values;
  private static final long serialVersionUID = 1L;
}
