// Stand-in for the host framework: a failure of the source of pushed data changes.
package oracle.binding;

import java.util.EventObject;

public class DataExceptionEvent extends EventObject
{
  public DataExceptionEvent(Object source, Exception exception)
  {
    super(source);
    m_exception = exception;
  }

  public Exception getException()
  {
    return m_exception;
  }

  private final Exception m_exception;
  private static final long serialVersionUID = 1L;
}
