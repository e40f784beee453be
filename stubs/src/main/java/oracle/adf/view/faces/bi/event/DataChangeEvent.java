// Stand-in for the host framework: an edit made on the gantt: a drag of a taskbar's start (1) or end (2), or a work-complete edit (20).
package oracle.adf.view.faces.bi.event;

import java.util.Date;
import java.util.EventObject;

import org.apache.myfaces.trinidad.model.RowKeySet;

public class DataChangeEvent extends EventObject
{
  public DataChangeEvent(Object source, int actionType, RowKeySet rowKeys, String taskId, String splitTaskId,
                         String recurTaskId, Date newStartTime, Date newEndTime, Date newCompleteThrough,
                         int newPercentComplete)
  {
    super(source);
    m_actionType = actionType;
    m_rowKeys = rowKeys;
    m_taskId = taskId;
    m_splitTaskId = splitTaskId;
    m_recurTaskId = recurTaskId;
    m_newStartTime = newStartTime;
    m_newEndTime = newEndTime;
    m_newCompleteThrough = newCompleteThrough;
    m_newPercentComplete = newPercentComplete;
  }

  public int getActionType()
  {
    return m_actionType;
  }

  public RowKeySet getRowKeys()
  {
    return m_rowKeys;
  }

  public String getTaskId()
  {
    return m_taskId;
  }

  public String getSplitTaskId()
  {
    return m_splitTaskId;
  }

  public String getRecurTaskId()
  {
    return m_recurTaskId;
  }

  public Date getNewStartTime()
  {
    return m_newStartTime;
  }

  public Date getNewEndTime()
  {
    return m_newEndTime;
  }

  public Date getNewCompleteThrough()
  {
    return m_newCompleteThrough;
  }

  public int getNewPercentComplete()
  {
    return m_newPercentComplete;
  }

  private final int m_actionType;
  private final RowKeySet m_rowKeys;
  private final String m_taskId;
  private final String m_splitTaskId;
  private final String m_recurTaskId;
  private final Date m_newStartTime;
  private final Date m_newEndTime;
  private final Date m_newCompleteThrough;
  private final int m_newPercentComplete;
  private static final long serialVersionUID = 1L;
}
