// Stand-in for the host framework: a tree chart definition: its layers by level and the QDRs of the members indexed so far.
package oracle.adfinternal.model.dvt.binding.transform;

import java.util.List;

import oracle.adfinternal.model.dvt.binding.common.CubicDefinition;
import oracle.adfinternal.model.dvt.util.transform.QDRLite;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.bidimap.DualHashBidiMap;

public class TreeDefinition implements CubicDefinition
{
  public TreeDefinition(TreeDefinitionState state)
  {
    m_state = state;
  }

  public TreeDefinitionState getDefinitionState()
  {
    return m_state;
  }

  /** Member QDRs and their key paths, both ways. */
  public BidiMap<QDRLite, List<Object>> getMemberQDRMap()
  {
    return m_memberQDRMap;
  }

  public String findLayerNameByKeyPathLength(int length)
  {
    return m_state.getLayer(length) == null ? null : m_state.getLayer(length).getLayerName();
  }

  /** Tree members are read from the binding's node tree when they are asked for. */
  public boolean isFetched(Object fetchConstraint)
  {
    return true;
  }

  private final TreeDefinitionState m_state;
  private final BidiMap<QDRLite, List<Object>> m_memberQDRMap = new DualHashBidiMap<QDRLite, List<Object>>();
}
