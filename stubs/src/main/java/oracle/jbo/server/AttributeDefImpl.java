// Stand-in for the host framework: an attribute of a view object, mapped to a table column.
package oracle.jbo.server;

import oracle.jbo.AttributeDef;

public class AttributeDefImpl implements AttributeDef
{
  public AttributeDefImpl(String name, String column, Class javaType)
  {
    m_name = name;
    m_column = column;
    m_javaType = javaType;
  }

  public String getName()
  {
    return m_name;
  }

  public String getColumnNameForQuery()
  {
    return m_column;
  }

  public Class getJavaType()
  {
    return m_javaType;
  }

  private final String m_name;
  private final String m_column;
  private final Class m_javaType;
}
