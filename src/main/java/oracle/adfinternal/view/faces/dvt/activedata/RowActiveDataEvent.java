package oracle.adfinternal.view.faces.dvt.activedata;

import java.util.ArrayList;
import java.util.List;

import oracle.adf.view.rich.event.ActiveDataEntry;
import oracle.adf.view.rich.event.ActiveDataUpdateEvent;
import oracle.adf.view.rich.model.ActiveDataModel;
import oracle.adfinternal.model.dvt.binding.common.NoConversionBinding;
import oracle.adfinternal.model.dvt.binding.transform.Utils;
import oracle.binding.DataChangeEntry;
import oracle.binding.DataChangeEvent;

/**
 * The active data update of a rowset binding: one entry for each change whose type has an active
 * data change type, its values converted through the binding. The event id is the model's current
 * change count.
 */
public class RowActiveDataEvent extends ActiveDataUpdateEvent
{
  /**
   * Builds the whole change list here, so accept and createEntry run before any subclass field is
   * set.
   */
  public RowActiveDataEvent(DataChangeEvent event, NoConversionBinding binding, ActiveDataModel model)
  {
    super(model);
    m_binding = binding;
    // From ActiveBindingActiveDataModelImpl.dataChanged the count has already been raised for this
    // change, so the third change counted gets id 3.
    m_eventId = model.getCurrentChangeCount();
    m_eventTime = System.currentTimeMillis();
    for (DataChangeEntry entry : event.getChangeList())
    {
      // A change whose type has no key in this map is dropped before accept is asked.
      if (GeoMapPointThemeActiveDataEntry.m_changeType.containsKey(entry.getChangeType()) && accept(entry))
        m_changeList.add(createEntry(entry));
    }
  }

  /**
   * Whether a change belongs in this event; called while the event is constructed.
   */
  protected boolean accept(DataChangeEntry entry)
  {
    return true;
  }

  /**
   * The active data entry of a change; called while the event is constructed.
   */
  protected ActiveDataEntry createEntry(final DataChangeEntry entry)
  {
    // Values are converted each time they are read, from the change entry the returned entry
    // keeps.
    return new ActiveDataEntry()
    {
      public ChangeType getChangeType()
      {
        return GeoMapPointThemeActiveDataEntry.m_changeType.get(entry.getChangeType());
      }

      public Object[] getKeyPath()
      {
        return entry.getKeyPath();
      }

      public Object[] getInsertKeyPath()
      {
        return entry.getInsertKeyPath();
      }

      public String[] getAttributeNames()
      {
        return entry.getAttributeNames();
      }

      public Object getAttributeValue(String name)
      {
        return Utils.convertToJavaValueIfNecessary(m_binding, entry.getAttributeValue(name));
      }

      public Object getFormattedAttributeValue(String name)
      {
        return Utils.convertToJavaValueIfNecessary(m_binding, entry.getFormattedAttributeValue(name));
      }
    };
  }

  protected NoConversionBinding getBinding()
  {
    return m_binding;
  }

  public List<ActiveDataEntry> getChangeList()
  {
    return m_changeList;
  }

  public int getEventId()
  {
    return m_eventId;
  }

  public long getEventTime()
  {
    return m_eventTime;
  }

  @Override
  public String toString()
  {
    return super.toString() + " eventId:" + m_eventId + " changeList:" + m_changeList.size();
  }

  private final NoConversionBinding m_binding;
  private final int m_eventId;
  private final long m_eventTime;
  /**
   * Filled only in the constructor; getChangeList hands out this list itself.
   */
  private final List<ActiveDataEntry> m_changeList = new ArrayList<ActiveDataEntry>();
  private static final long serialVersionUID = 1L;
}
