// Stand-in for the host framework: a rowset chart definition: the layout of layers on the edges, the data layer and items, and the client-key maps.
package oracle.adfinternal.model.dvt.binding.transform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adf.model.dvt.util.transform.BaseProjection;
import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.RowIterator;
import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.binding.common.KeyPathManager;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;

/** The data items are the attributes of the data layer, which are also the attributes a chart may update. */
public class TransformDefinition implements CubicDefinition, BaseProjection
{
  public TransformDefinition(RowsetDefinitionState state, String[][] layout, String dataLayer,
                             String[] dataItems, boolean pushEnabled)
  {
    m_state = state;
    m_layout = layout;
    m_dataLayer = dataLayer;
    m_dataItems = dataItems;
    m_pushEnabled = pushEnabled;
  }

  public RowsetDefinitionState getDefinitionState()
  {
    return m_state;
  }

  public String[][] getLayout()
  {
    return m_layout;
  }

  public MemberInterface getDataLayer()
  {
    return m_dataLayer == null ? null : () -> m_dataLayer;
  }

  public DataLayer getDataLayerObject()
  {
    return new DataLayer(m_dataItems);
  }

  public MemberInterface[] getDataItems()
  {
    MemberInterface[] items = new MemberInterface[m_dataItems.length];
    for (int i = 0; i < items.length; i++)
    {
      String item = m_dataItems[i];
      items[i] = () -> item;
    }
    return items;
  }

  public ArrayList<String> getAttributes()
  {
    return new ArrayList<String>(Arrays.asList(m_dataItems));
  }

  /** The label attribute of the layer, or null. */
  public String getLabelMapping(String layer)
  {
    LayerDefinition def = m_state.getLayerDefinitionByLayerName(layer);
    return def == null ? null : def.getLabelAttribute();
  }

  public boolean isPushEnabled()
  {
    return m_pushEnabled;
  }

  public RowIterator getRowIterator()
  {
    return m_rowIterator;
  }

  public void setRowIterator(TransformRowIterator rowIterator)
  {
    m_rowIterator = rowIterator;
  }

  /** The rows were read and their cursor is still open. */
  public boolean isFetched(Object fetchConstraint)
  {
    return m_rowIterator != null && !m_rowIterator.isClosed();
  }

  public KeyPathManager getKeyPathManager()
  {
    return m_keyPathManager;
  }

  public HashMap<String, QDRLite> getTokenMap()
  {
    return m_tokenMap;
  }

  public HashMap<QDRLite, TreeSet<Integer>> getCollisionMap()
  {
    return m_collisionMap;
  }

  private final RowsetDefinitionState m_state;
  private final String[][] m_layout;
  private final String m_dataLayer;
  private final String[] m_dataItems;
  private final boolean m_pushEnabled;
  private TransformRowIterator m_rowIterator;
  private final KeyPathManager m_keyPathManager = new KeyPathManager();
  private final HashMap<String, QDRLite> m_tokenMap = new HashMap<String, QDRLite>();
  private final HashMap<QDRLite, TreeSet<Integer>> m_collisionMap = new HashMap<QDRLite, TreeSet<Integer>>();
}
