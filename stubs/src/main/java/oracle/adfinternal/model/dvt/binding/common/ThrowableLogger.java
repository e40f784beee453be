// Stand-in for the host framework: a binding that logs exceptions of its own.
package oracle.adfinternal.model.dvt.binding.common;

public interface ThrowableLogger
{
  void logThrowable(Throwable t);
}
