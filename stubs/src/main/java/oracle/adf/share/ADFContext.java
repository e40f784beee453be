// Stand-in for the host framework: the context of the current request, bound to a thread, with its view scope.
package oracle.adf.share;

import java.util.HashMap;
import java.util.Map;

public class ADFContext
{
  /** The context of this thread; a thread without one gets a new one. */
  public static ADFContext getCurrent()
  {
    ADFContext context = s_current.get();
    if (context == null)
    {
      context = new ADFContext();
      context.setAsCurrent();
    }
    return context;
  }

  public Map<String, Object> getViewScope()
  {
    return m_viewScope;
  }

  public void setAsCurrent()
  {
    s_current.set(this);
  }

  public void removeAsCurrent()
  {
    s_current.remove();
  }

  private final Map<String, Object> m_viewScope = new HashMap<String, Object>();
  private static final ThreadLocal<ADFContext> s_current = new ThreadLocal<ADFContext>();
}
