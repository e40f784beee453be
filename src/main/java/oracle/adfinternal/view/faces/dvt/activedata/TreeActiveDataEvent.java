package oracle.adfinternal.view.faces.dvt.activedata;

import java.util.List;

import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.view.faces.dvt.model.binding.common.FacesCubicBinding;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;

/**
 * The active data update of a tree binding. It keeps the changes of members that the tree shows: a
 * refresh, or a change whose key path (for an insert, the key path it is inserted at) has a layer.
 * It may therefore hold no entries. Over a rowset definition, which has no layers by key path, it
 * keeps every change.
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
    Object[] keyPath;
    // An insert is judged by the key path it goes to, any other change by the row it names.
    switch (entry.getChangeType())
    {
    case REFRESH:
      return true;
    case INSERT_BEFORE:
    case INSERT_AFTER:
      keyPath = entry.getInsertKeyPath();
      break;
    default:
      keyPath = entry.getKeyPath();
    }
    List<String> layers = ((FacesCubicBinding)getBinding()).getLayers(keyPath);
    // Null layers keep the change; an empty list drops it.
    return layers == null || !layers.isEmpty();
  }

  private static final long serialVersionUID = 1L;
}
