// Stand-in for the host framework: the gantt's taskbar formats by name.
package oracle.adf.view.faces.bi.component.gantt;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskbarFormatManager
{
  public void registerTaskbarFormat(String name, TaskbarFormat format)
  {
    m_formats.put(name, format);
  }

  public TaskbarFormat getTaskbarFormat(String name)
  {
    return m_formats.get(name);
  }

  private final Map<String, TaskbarFormat> m_formats = new LinkedHashMap<String, TaskbarFormat>();
}
