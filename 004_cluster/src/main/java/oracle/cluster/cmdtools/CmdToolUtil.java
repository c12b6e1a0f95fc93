package oracle.cluster.cmdtools;

import java.util.concurrent.TimeoutException;

import oracle.cluster.impl.util.Utils;
import oracle.cluster.remote.ExecCommandNoUserEq;
import oracle.cluster.remote.RemoteArgs;
import oracle.cluster.remote.RemoteFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.UtilException;

/**
 * Runs the command-line tool <dir>/<tool> as a process on a node and returns its output. With a
 * RemoteUserInfo the node is reached through ssh with those credentials; without one the tool runs
 * on this host when the node is this host, else through ssh as the current user. A run-as user
 * other than the current one is switched to with su.
 */
public class CmdToolUtil
{
  private final RemoteUserInfo m_uInfo;
  private final String m_tool;
  private final String m_dir;

  public CmdToolUtil(String tool, String dir)
  {
    this(null, tool, dir);
  }

  public CmdToolUtil(RemoteUserInfo uInfo, String tool, String dir)
  {
    m_uInfo = uInfo;
    m_tool = tool;
    m_dir = dir;
  }

  /**
   * The directory the tool is run from.
   */
  public String getSourceLocation()
  {
    return m_dir;
  }

  public String getToolName()
  {
    return m_tool;
  }

  public CommandResult execute(String node, String[] args, String[] env, String[] stdin,
                               String asUser, boolean waitForOutput) throws CmdToolUtilException
  {
    return execute(node, args, env, stdin, asUser, waitForOutput, 0);
  }

  /**
   * useClusterware tells whether the cluster stack may be used to reach the node; nodes are
   * always reached the same way here, so it changes nothing.
   */
  public CommandResult execute(String node, String[] args, String[] env, boolean useClusterware,
                               String[] stdin, String asUser, boolean waitForOutput)
    throws CmdToolUtilException
  {
    return execute(node, args, env, stdin, asUser, waitForOutput, 0);
  }

  /**
   * Runs the tool with the arguments, the NAME=VALUE environment and the standard input lines, and
   * waits for it (at most timeout seconds when timeout is above 0). A tool that ends with a
   * non-zero status gives a result that carries an exception; a tool that cannot be run or times
   * out throws. The output is always collected, so waitForOutput changes nothing.
   */
  public CommandResult execute(String node, String[] args, String[] env, String[] stdin,
                               String asUser, boolean waitForOutput, int timeout)
    throws CmdToolUtilException
  {
    return run(m_uInfo, node, args, env, stdin, asUser, timeout);
  }

  /**
   * Runs the tool on this host as the current user.
   */
  public CommandResult executeLocally(String[] args, String[] env) throws CmdToolUtilException
  {
    return run(null, null, args, env, null, null, 0);
  }

  /**
   * The output of a run that ended well; a run that failed throws, its output in the message.
   */
  protected String[] output(CommandResult result, String node) throws CmdToolUtilException
  {
    if (result.getException() != null)
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(), m_tool, node);
    return result.getResultString();
  }

  /**
   * The text after marker on the first output line that holds it, trimmed; null when none does.
   */
  public static String after(String[] lines, String marker)
  {
    for (String line : lines)
    {
      int at = line.indexOf(marker);
      if (at >= 0)
        return line.substring(at + marker.length()).trim();
    }
    return null;
  }

  private CommandResult run(RemoteUserInfo uInfo, String node, String[] args, String[] env,
                            String[] stdin, String asUser, int timeout) throws CmdToolUtilException
  {
    StringBuilder cmdLine = new StringBuilder(ClusterCmd.quote(m_dir + "/" + m_tool));
    for (String a : args)
      cmdLine.append(' ').append(ClusterCmd.quote(a));
    CommandResult result;
    try
    {
      ExecCommandNoUserEq exec =
        asUser == null ? RemoteFactory.getInstance().getExecCommandNoUserEq(new RemoteArgs(uInfo))
                       : RemoteFactory.getInstance().getExecCommandNoUserEq(uInfo, asUser);
      result = exec.run(node, cmdLine.toString(), env, stdin, timeout);
    }
    catch (InvalidArgsException | UtilException e)
    {
      throw new CmdToolUtilException(e);
    }
    if (result.getResultString() == null || result.getException() instanceof TimeoutException)
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(), m_tool, node);
    return result;
  }
}
