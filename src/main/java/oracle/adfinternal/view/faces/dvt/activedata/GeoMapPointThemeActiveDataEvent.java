/*
 * Builds the active data update of a map's point theme, reusing the row-based event and changing
 * only how each change entry is turned into an active data entry.
 */
package oracle.adfinternal.view.faces.dvt.activedata;

import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.geoMap.FacesGeoMapBinding;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;

/**
 * The active data update of a map's point theme; its entries are GeoMapPointThemeActiveDataEntry.
 */
public class GeoMapPointThemeActiveDataEvent extends RowActiveDataEvent
{
  public GeoMapPointThemeActiveDataEvent(DataChangeEvent event, FacesGeoMapBinding binding, ActiveDataModel model)
  {
    super(event, binding, model);
  }

  @Override
  protected ActiveDataEntry createEntry(DataChangeEntry entry)
  {
    // Wraps each change entry together with the map binding.
    return new GeoMapPointThemeActiveDataEntry(entry, (FacesGeoMapBinding)getBinding());
  }

  private static final long serialVersionUID = 1L;
}
