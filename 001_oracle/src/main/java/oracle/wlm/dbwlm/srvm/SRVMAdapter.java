package oracle.wlm.dbwlm.srvm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import oracle.wlm.common.log.WLMLogger;

/**
 * Talks to the cluster stack through its command line tools srvctl and crsctl, found on the PATH.
 */
public class SRVMAdapter
{
  private final WLMLogger m_logger;

  public SRVMAdapter(WLMLogger logger)
  {
    m_logger = logger;
  }

  public List<String> srvctl(String... args) throws CommunicationException
  {
    return run("srvctl", args);
  }

  public List<String> crsctl(String... args) throws CommunicationException
  {
    return run("crsctl", args);
  }

  /**
   * Runs the tool and returns its output lines; a non-zero exit throws with the output.
   */
  private List<String> run(String tool, String[] args) throws CommunicationException
  {
    String command = tool + " " + String.join(" ", args);
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Running " + command);
    String[] cmd = new String[args.length + 1];
    cmd[0] = tool;
    System.arraycopy(args, 0, cmd, 1, args.length);
    try
    {
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      int rc = p.waitFor();
      if (rc != 0)
        throw new CommunicationException(command + ": " + out.trim(), rc);
      return Arrays.asList(out.split("\\R"));
    }
    catch (IOException ioe)
    {
      throw new CommunicationException(command + ": " + ioe.getMessage(), -1);
    }
    catch (InterruptedException ie)
    {
      Thread.currentThread().interrupt();
      throw new CommunicationException(command + ": interrupted", -1);
    }
  }

  /**
   * The text after "label:" on the first line that starts with it, or null.
   */
  public static String value(List<String> lines, String label)
  {
    return lines.stream().filter(l -> l.startsWith(label + ":"))
        .map(l -> l.substring(label.length() + 1).trim()).findFirst().orElse(null);
  }
}
