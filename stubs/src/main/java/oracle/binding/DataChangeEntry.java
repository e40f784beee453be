// Stand-in for the host framework: one change of a pushed data change (its type, key paths, attribute names and values).
package oracle.binding;

import java.util.Arrays;

/** Key paths run from the changed row's key up to its top-level ancestor. */
public class DataChangeEntry
{
  public enum DataChangeType { INSERT_BEFORE, INSERT_AFTER, REFRESH, REMOVE, UPDATE, UPDATE_KEY }

  /** values and formattedValues follow attributeNames; a null array means the entry offers no such values. */
  public DataChangeEntry(DataChangeType changeType, Object[] keyPath, Object[] insertKeyPath,
                         String[] attributeNames, Object[] values, Object[] formattedValues)
  {
    m_changeType = changeType;
    m_keyPath = keyPath;
    m_insertKeyPath = insertKeyPath;
    m_attributeNames = attributeNames;
    m_values = values;
    m_formattedValues = formattedValues;
  }

  public DataChangeType getChangeType()
  {
    return m_changeType;
  }

  public Object[] getKeyPath()
  {
    return m_keyPath;
  }

  public Object[] getInsertKeyPath()
  {
    return m_insertKeyPath;
  }

  public String[] getAttributeNames()
  {
    return m_attributeNames;
  }

  public Object getAttributeValue(String name)
  {
    return valueOf(m_values, name);
  }

  public Object getFormattedAttributeValue(String name)
  {
    return valueOf(m_formattedValues, name);
  }

  private Object valueOf(Object[] values, String name)
  {
    if (values == null || m_attributeNames == null)
      throw new UnsupportedOperationException("no values for " + name);
    int index = Arrays.asList(m_attributeNames).indexOf(name);
    return index < 0 ? null : values[index];
  }

  private final DataChangeType m_changeType;
  private final Object[] m_keyPath;
  private final Object[] m_insertKeyPath;
  private final String[] m_attributeNames;
  private final Object[] m_values;
  private final Object[] m_formattedValues;
}
