// Stand-in for the host framework: the writers of a chart's active data log.
package oracle.adfinternal.view.faces.bi.activedata;

import java.io.PrintWriter;

import oracle.dss.util.DataAccess;

public interface ADSLoggerProvider
{
  boolean isADSLoggingEnabled();

  PrintWriter getEncoderWriter();

  PrintWriter getRawEncoderWriter();

  PrintWriter getActiveDataUpdateEventWriter();

  void writeDataAccess(DataAccess dataAccess);

  PrintWriter getExceptionWriter();
}
