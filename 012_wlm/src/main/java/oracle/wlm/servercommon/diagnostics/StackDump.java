/*
 * Turns thread stacks into text: for all live threads, sent to a logger, or for one throwable,
 * returned as a string.
 */
package oracle.wlm.servercommon.diagnostics;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

import oracle.wlm.common.log.WLMLogger;

public final class StackDump
{
  private StackDump() { }

  /**
   * Logs the stack of every live thread, one SEVERE record for all.
   */
  public static void dumpAllThreadStacks(WLMLogger logger)
  {
    StringBuilder sb = new StringBuilder("Thread stacks:");
    // Each thread is written as "name" STATE, followed by its frames as indented "at" lines.
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
    {
      sb.append(System.lineSeparator()).append('"').append(e.getKey().getName()).append("\" ")
        .append(e.getKey().getState());
      for (StackTraceElement ste : e.getValue())
        sb.append(System.lineSeparator()).append("    at ").append(ste);
    }
    logger.log(WLMLogger.WLMLogLevel.SEVERE, sb.toString());
  }

  public static String getStackTrace(Throwable t)
  {
    StringWriter sw = new StringWriter();
    // printStackTrace includes the causes and suppressed exceptions.
    t.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
