// Stand-in for the host framework: a view object that runs its query on a JDBC connection.
package oracle.jbo.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.jbo.AttributeDef;
import oracle.jbo.Key;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.SortCriteria;

/**
 * Selects the columns of one table, plus "where" the where clause when one is set, plus
 * "order by" the sort criteria. Attribute names are the column names in camel case
 * (TASK_ID gives TaskId).
 */
public class ViewObjectImpl extends RowIterator
{
  public ViewObjectImpl(Connection connection, String name, String table, String... keyColumns)
    throws SQLException, ClassNotFoundException
  {
    super(new ArrayList<Row>());
    m_connection = connection;
    m_name = name;
    m_table = table;
    // Attributes come from the table's columns, read through a query that returns no rows, rather
    // than from a view object definition as in ADF Business Components.
    try (PreparedStatement st = connection.prepareStatement("select * from " + table + " where 1 = 0");
         ResultSet rs = st.executeQuery())
    {
      ResultSetMetaData md = rs.getMetaData();
      m_attrs = new AttributeDefImpl[md.getColumnCount()];
      for (int i = 0; i < m_attrs.length; i++)
      {
        String column = md.getColumnName(i + 1);
        StringBuilder attr = new StringBuilder();
        for (String part : column.toLowerCase().split("_"))
          attr.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        m_attrs[i] = new AttributeDefImpl(attr.toString(), column, Class.forName(md.getColumnClassName(i + 1)));
      }
    }
    m_keys = new int[keyColumns.length];
    for (int i = 0; i < keyColumns.length; i++)
      m_keys[i] = getAttributeIndexOf(findColumn(keyColumns[i]).getName());
    m_accessors = new LinkedHashMap<String, ViewAttributeDefImpl>();
  }

  private ViewObjectImpl(ViewObjectImpl master, String linkWhere, Object[] params)
  {
    super(new ArrayList<Row>());
    m_connection = master.m_connection;
    m_name = master.m_name;
    m_table = master.m_table;
    m_attrs = master.m_attrs;
    m_keys = master.m_keys;
    m_accessors = master.m_accessors;
    m_linkWhere = linkWhere;
    m_params = params;
  }

  /** Adds a view-link accessor: the detail rows whose destination attributes equal a row's source attributes. */
  public void addAccessor(String name, ViewObjectImpl detail, String[] sourceAttrs, String[] destAttrs)
  {
    Association link = new Association(new AssociationEnd(this, attrs(sourceAttrs)),
                                       new AssociationEnd(detail, detail.attrs(destAttrs)));
    m_accessors.put(name, new ViewAttributeDefImpl(name, new AssociationDefImpl(link)));
  }

  /** The rows of the named accessor for a row of this view object, as a view object of their own. */
  public ViewObjectImpl createDetailRowSet(String accessor, Row row)
  {
    ViewAttributeDefImpl def = m_accessors.get(accessor);
    if (def == null)
      return null;
    Association link = def.getViewLinkAccessorDef().getAssociation();
    AttributeDefImpl[] source = link.getSourceEnd().getAttributeDefImpls();
    AttributeDefImpl[] dest = link.getDestinationEnd().getAttributeDefImpls();
    StringBuilder where = new StringBuilder();
    Object[] params = new Object[dest.length];
    for (int i = 0; i < dest.length; i++)
    {
      where.append(i > 0 ? " and " : "").append(dest[i].getColumnNameForQuery()).append(" = ?");
      params[i] = row.getAttribute(source[i].getName());
    }
    return new ViewObjectImpl(link.getDestinationEnd().getViewObject(), where.toString(), params);
  }

  public String getName()
  {
    return m_name;
  }

  public boolean isExecuted()
  {
    return m_executed;
  }

  /** Counts the runs of the query, so that holders of its rows can tell when they are stale. */
  public int getExecutionCount()
  {
    return m_executionCount;
  }

  public String getWhereClause()
  {
    return m_where;
  }

  public void setWhereClause(String whereClause)
  {
    m_where = whereClause;
  }

  public SortCriteria[] getSortCriteria()
  {
    return m_sort;
  }

  public void setSortCriteria(SortCriteria[] sort)
  {
    m_sort = sort;
  }

  public AttributeDef findAttributeDef(String name)
  {
    int index = getAttributeIndexOf(name);
    return index >= 0 ? m_attrs[index] : m_accessors.get(name);
  }

  public int getAttributeIndexOf(String name)
  {
    for (int i = 0; i < m_attrs.length; i++)
      if (m_attrs[i].getName().equals(name))
        return i;
    return -1;
  }

  public AttributeDef getAttributeDef(int index)
  {
    return m_attrs[index];
  }

  public AttributeDef[] getKeyAttributeDefs()
  {
    AttributeDef[] defs = new AttributeDef[m_keys.length];
    for (int i = 0; i < m_keys.length; i++)
      defs[i] = m_attrs[m_keys[i]];
    return defs;
  }

  int[] getKeyIndexes()
  {
    return m_keys;
  }

  @Override
  public List<Row> getRows()
  {
    if (!m_executed)
      executeQuery();
    return super.getRows();
  }

  public void executeQuery()
  {
    StringBuilder sql = new StringBuilder("select ");
    for (int i = 0; i < m_attrs.length; i++)
      sql.append(i > 0 ? ", " : "").append(m_attrs[i].getColumnNameForQuery());
    sql.append(" from ").append(m_table);
    if (m_where != null || m_linkWhere != null)
      sql.append(" where ").append(m_where == null ? m_linkWhere : m_linkWhere == null ? m_where
                                   : "(" + m_where + ") and " + m_linkWhere);
    for (int i = 0; m_sort != null && i < m_sort.length; i++)
      sql.append(i > 0 ? ", " : " order by ")
         .append(((AttributeDefImpl)findAttributeDef(m_sort[i].getAttributeName())).getColumnNameForQuery())
         .append(m_sort[i].isDescending() ? " desc" : " asc");
    List<Row> rows = new ArrayList<Row>();
    try (PreparedStatement st = m_connection.prepareStatement(sql.toString()))
    {
      for (int i = 0; m_params != null && i < m_params.length; i++)
        st.setObject(i + 1, m_params[i]);
      try (ResultSet rs = st.executeQuery())
      {
        while (rs.next())
        {
          Object[] values = new Object[m_attrs.length];
          for (int i = 0; i < values.length; i++)
            values[i] = rs.getObject(i + 1);
          rows.add(new ViewRowImpl(this, values));
        }
      }
    }
    catch (SQLException e)
    {
      // A failed query throws IllegalStateException carrying the SQL text, unlike ADF Business
      // Components, which throws its own SQLStmtException.
      throw new IllegalStateException(sql.toString(), e);
    }
    m_executed = true;
    m_executionCount++;
    setRows(rows);
  }

  /**
   * Issues the update at once, matched on the row's old key values, unlike ADF Business
   * Components, which keeps changes until the transaction posts or commits.
   */
  void writeAttribute(int index, Object value, Key oldKey)
  {
    StringBuilder sql = new StringBuilder("update ").append(m_table).append(" set ")
      .append(m_attrs[index].getColumnNameForQuery()).append(" = ? where ");
    for (int i = 0; i < m_keys.length; i++)
      sql.append(i > 0 ? " and " : "").append(m_attrs[m_keys[i]].getColumnNameForQuery()).append(" = ?");
    try (PreparedStatement st = m_connection.prepareStatement(sql.toString()))
    {
      st.setObject(1, value);
      for (int i = 0; i < m_keys.length; i++)
        st.setObject(i + 2, oldKey.getKeyValues()[i]);
      st.executeUpdate();
    }
    catch (SQLException e)
    {
      throw new IllegalStateException(sql.toString(), e);
    }
  }

  private AttributeDefImpl findColumn(String column)
  {
    for (AttributeDefImpl attr : m_attrs)
      if (attr.getColumnNameForQuery().equalsIgnoreCase(column))
        return attr;
    throw new IllegalArgumentException("No column " + column + " in " + m_table);
  }

  private AttributeDefImpl[] attrs(String[] names)
  {
    AttributeDefImpl[] attrs = new AttributeDefImpl[names.length];
    for (int i = 0; i < names.length; i++)
      attrs[i] = (AttributeDefImpl)findAttributeDef(names[i]);
    return attrs;
  }

  private final Connection m_connection;
  private final String m_name;
  private final String m_table;
  private final AttributeDefImpl[] m_attrs;
  private final int[] m_keys;
  private final Map<String, ViewAttributeDefImpl> m_accessors;
  private String m_linkWhere;
  private Object[] m_params;
  private String m_where;
  private SortCriteria[] m_sort;
  private boolean m_executed;
  private int m_executionCount;
}
