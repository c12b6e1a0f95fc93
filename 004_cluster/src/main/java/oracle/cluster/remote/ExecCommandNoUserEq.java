package oracle.cluster.remote;

import java.util.HashMap;
import java.util.Map;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup.ConfigMethod;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.command.CommandResult;

/**
 * Runs a command on nodes through ssh as the user of a RemoteUserInfo (or, with none, as the
 * current user on this host), getting root as that user's mode says and, when a run-as user is
 * set, switching to it. The command and its arguments are joined into one shell command line, as
 * ssh does, so an argument may hold a pattern such as "dir/file*".
 */
public class ExecCommandNoUserEq
{
  private final RemoteUserInfo m_uInfo;
  private final String m_runAs;

  ExecCommandNoUserEq(RemoteUserInfo uInfo, String runAs)
  {
    m_uInfo = uInfo;
    m_runAs = runAs;
  }

  public Map<String, CommandResult> runCmd(String cmd, String[] args, String[] nodes, int timeout)
    throws InvalidArgsException, ExecException, CompositeOperationException
  {
    return runCmd(cmd, args, null, nodes, timeout);
  }

  /**
   * Runs the command on each node and returns each node's result. A node where the command fails
   * is reported, after all nodes ran, in a CompositeOperationException.
   */
  public Map<String, CommandResult> runCmd(String cmd, String[] args, String[] env, String[] nodes,
                                           int timeout)
    throws InvalidArgsException, ExecException, CompositeOperationException
  {
    Utils.assertInput(cmd, "ExecCommandNoUserEq-runCmd-cmd");
    Utils.assertInputNotNull(nodes, "ExecCommandNoUserEq-runCmd-nodes");
    StringBuilder line = new StringBuilder(cmd);
    for (String a : args)
      line.append(' ').append(a);
    Map<String, CommandResult> results = new HashMap<>();
    CompositeOperationException failures = new CompositeOperationException();
    boolean failed = false;
    for (String node : nodes)
    {
      CommandResult result = run(node, line.toString(), env, null, timeout);
      if (result.getResultString() == null)
        throw new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(), cmd, node);
      if (result.getException() != null)
      {
        failures.addException(new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(),
                                                cmd, node), false);
        failed = true;
      }
      results.put(node, result);
    }
    if (failed)
      throw failures;
    return results;
  }

  /**
   * Runs one command line on one node and returns its result, failed or not.
   */
  public CommandResult run(String node, String cmdLine, String[] env, String[] stdin, int timeout)
  {
    String user = m_uInfo == null ? null : m_uInfo.getUsername();
    String current = m_uInfo == null ? Utils.getCurrentUser() : user;
    if (m_runAs != null && !m_runAs.equals(current))
      cmdLine = "su " + m_runAs + " -c " + ClusterCmd.quote(cmdLine);
    if (m_uInfo != null && m_uInfo.getMode() == ConfigMethod.SUDO)
      cmdLine = m_uInfo.getSudoLocation() + " sh -c " + ClusterCmd.quote(cmdLine);
    return ClusterCmd.runOnNode(node, user, cmdLine, env, stdin, timeout);
  }
}
