package oracle.adfinternal.view.faces.dvt.activedata;

import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.common.FacesCubicBinding;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;

/**
 * The active data update of a tree binding. It keeps the changes of members that the tree shows: a
 * refresh, or a change whose key path (for an insert, the key path it is inserted at) has a layer.
 * It may therefore hold no entries.
 */
public class TreeActiveDataEvent extends RowActiveDataEvent
{
  public TreeActiveDataEvent(DataChangeEvent event, FacesCubicBinding binding, ActiveDataModel model)
  {
    super(event, binding, model);
  }

  @Override
  protected boolean accept(DataChangeEntry entry)
  {
    switch (entry.getChangeType())
    {
    case REFRESH:
      return true;
    case INSERT_BEFORE:
    case INSERT_AFTER:
      return !((FacesCubicBinding)getBinding()).getLayers(entry.getInsertKeyPath()).isEmpty();
    default:
      return !((FacesCubicBinding)getBinding()).getLayers(entry.getKeyPath()).isEmpty();
    }
  }

  private static final long serialVersionUID = 1L;
}
