// Stand-in for the host framework: how the gantt draws a taskbar: its label and style.
package oracle.adf.view.faces.bi.component.gantt;

public class TaskbarFormat
{
  private TaskbarFormat(String label, String type)
  {
    m_label = label;
    m_type = type;
  }

  public static TaskbarFormat getInstance(String label, String type)
  {
    return new TaskbarFormat(label, type);
  }

  public String getLabel()
  {
    return m_label;
  }

  public String getType()
  {
    return m_type;
  }

  private final String m_label;
  private final String m_type;
}
