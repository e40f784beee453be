// Stand-in for the host framework: a java.util.logging logger per class.
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class ADFLogger extends Logger
{
  private ADFLogger(String name)
  {
    super(name, null);
  }

  public static ADFLogger createADFLogger(Class<?> clazz)
  {
    ADFLogger logger = new ADFLogger(clazz.getName());
    LogManager.getLogManager().addLogger(logger);
    return logger;
  }

  public void finer(String sourceClass, String sourceMethod, String msg)
  {
    logp(Level.FINER, sourceClass, sourceMethod, msg);
  }
}
