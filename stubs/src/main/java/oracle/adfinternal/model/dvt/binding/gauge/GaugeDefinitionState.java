// Stand-in for the host framework: the state of a gauge definition, with its data specification.
package oracle.adfinternal.model.dvt.binding.gauge;

import java.util.Map;

import oracle.adf.model.dvt.binding.common.LayerDefinition;
import oracle.adfinternal.model.dvt.binding.transform.RowsetDefinitionState;

public class GaugeDefinitionState extends RowsetDefinitionState
{
  /** The data specification names the attribute of each gauge value, such as "metric" or "maximum". */
  public GaugeDefinitionState(LayerDefinition[] layers, boolean convertEnabled, Map<String, String> dataSpecification)
  {
    super(layers, convertEnabled);
    m_dataSpecification = dataSpecification;
  }

  public Map<String, String> getDataSpecification()
  {
    return m_dataSpecification;
  }

  private final Map<String, String> m_dataSpecification;
}
