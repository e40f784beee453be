package oracle.adfinternal.view.faces.dvt.activedata;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

import oracle.dss.util.DataAccess;

/**
 * The active data log. It is off unless the system property dvt.ads.log.dir names a folder; each
 * writer then appends to the file "binding full name.kind.log" in that folder. With the log off
 * the writers are null and nothing is written.
 */
public final class ADSLoggerFactory
{
  private ADSLoggerFactory()
  {
  }

  /**
   * Creates the log folder when the log is on.
   */
  public static void initialize()
  {
    if (isADSLoggingEnabled())
      new File(System.getProperty(LOG_DIR)).mkdirs();
  }

  public static boolean isADSLoggingEnabled()
  {
    return System.getProperty(LOG_DIR) != null;
  }

  public static PrintWriter getEncoderWriter(String bindingName) throws IOException
  {
    return getWriter(bindingName, "encoder");
  }

  public static PrintWriter getRawEncoderWriter(String bindingName) throws IOException
  {
    return getWriter(bindingName, "rawEncoder");
  }

  public static PrintWriter getActiveDataUpdateEventWriter(String bindingName) throws IOException
  {
    return getWriter(bindingName, "activeDataUpdateEvent");
  }

  public static PrintWriter getDataChangeEventWriter(String bindingName) throws IOException
  {
    return getWriter(bindingName, "dataChangeEvent");
  }

  public static PrintWriter getExceptionWriter(String bindingName) throws IOException
  {
    return getWriter(bindingName, "exception");
  }

  public static void writeDataAccess(String bindingName, DataAccess dataAccess) throws IOException
  {
    PrintWriter writer = getWriter(bindingName, "dataAccess");
    if (writer != null)
      writer.println(dataAccess);
  }

  /**
   * One writer per file is kept open for the life of the process; it flushes on every line.
   */
  private static synchronized PrintWriter getWriter(String bindingName, String kind) throws IOException
  {
    // The property is read on every call, so clearing it stops new writes at once, although
    // writers that were already opened are kept.
    if (!isADSLoggingEnabled())
      return null;
    // For example, binding "gauge" with kind "exception" writes gauge.exception.log in the log
    // folder.
    File file = new File(System.getProperty(LOG_DIR), bindingName + "." + kind + ".log");
    PrintWriter writer = s_writers.get(file);
    if (writer == null)
    {
      // The folder must exist before FileWriter opens a file in it, or the open throws an
      // IOException.
      initialize();
      // The first true appends to an existing file; the second flushes after each println.
      writer = new PrintWriter(new FileWriter(file, true), true);
      s_writers.put(file, writer);
    }
    return writer;
  }

  public static final String LOG_DIR = "dvt.ads.log.dir";

  /**
   * Guarded by the lock of getWriter, the only method that reads or changes it.
   */
  private static final Map<File, PrintWriter> s_writers = new HashMap<File, PrintWriter>();
}
