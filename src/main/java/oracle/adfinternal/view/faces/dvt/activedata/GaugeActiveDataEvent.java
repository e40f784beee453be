package oracle.adfinternal.view.faces.dvt.activedata;

import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.FacesGaugeBinding;
import oracle.binding.DataChangeEvent;

/**
 * The active data update of a gauge, whose rows are a rowset.
 */
public class GaugeActiveDataEvent extends RowActiveDataEvent
{
  public GaugeActiveDataEvent(DataChangeEvent event, FacesGaugeBinding binding, ActiveDataModel model)
  {
    super(event, binding, model);
  }

  private static final long serialVersionUID = 1L;
}
