package oracle.ops.mgmt.trace;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Diagnostic trace of the cluster libraries. Tracing is off unless the environment sets
 * SRVM_TRACE=true or a caller enables it; it goes to standard error, or to the file given to
 * enableLogging. A message is formatted only when arguments are given.
 */
public class Trace
{
  private static PrintStream s_out =
    "true".equalsIgnoreCase(System.getenv("SRVM_TRACE")) ? System.err : null;
  private static int s_level = Integer.MAX_VALUE;

  public static synchronized void traceEnabled(boolean enabled)
  {
    if (!enabled)
      s_out = null;
    else if (s_out == null)
      s_out = System.err;
  }

  /**
   * This trace has no native or JNI layer; the switch is accepted and changes nothing.
   */
  public static void nativeTraceEnabled(boolean enabled)
  {
  }

  /**
   * This trace has no native or JNI layer; the switch is accepted and changes nothing.
   */
  public static void JNITraceEnabled(boolean enabled)
  {
  }

  /**
   * Messages traced with a level above this one are dropped.
   */
  public static void setTraceLevel(int level)
  {
    s_level = level;
  }

  /**
   * Sends the trace to the file (appending when asked), or to standard error for a null file.
   */
  public static synchronized void enableLogging(String file, boolean append)
  {
    close();
    try
    {
      s_out = file == null ? System.err : new PrintStream(new FileOutputStream(file, append), true);
    }
    catch (IOException e)
    {
      s_out = System.err;
      out(e);
    }
  }

  public static synchronized void close()
  {
    if (s_out != null && s_out != System.err)
      s_out.close();
    s_out = null;
  }

  /**
   * A number that identifies this process, for names of per-process files.
   */
  public static int getUID()
  {
    return (int) ProcessHandle.current().pid();
  }

  public static void out(String msg, Object... args)
  {
    print(args == null || args.length == 0 ? msg : String.format(msg, args));
  }

  public static void out(int level, String msg)
  {
    if (level <= s_level)
      print(msg);
  }

  public static void out(Throwable t)
  {
    PrintStream out = s_out;
    if (out != null)
      t.printStackTrace(out);
  }

  private static synchronized void print(String msg)
  {
    if (s_out != null)
      s_out.println(Thread.currentThread().getName() + ": " + msg);
  }
}
