package oracle.adfinternal.view.faces.dvt.activedata;

import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.gauge.FacesGaugeBinding;
import oracle.binding.DataChangeEvent;

/**
 * The active data update of a gauge: every change of a rowset gauge, the changes of the members
 * shown by a tree gauge.
 */
public class GaugeActiveDataEvent extends TreeActiveDataEvent
{
  /**
   * Adds nothing to TreeActiveDataEvent except that the binding must be a FacesGaugeBinding.
   */
  public GaugeActiveDataEvent(DataChangeEvent event, FacesGaugeBinding binding, ActiveDataModel model)
  {
    super(event, binding, model);
  }

  private static final long serialVersionUID = 1L;
}
