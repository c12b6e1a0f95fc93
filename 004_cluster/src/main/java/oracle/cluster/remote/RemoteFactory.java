/*
 * Does file and directory work on cluster nodes with a RemoteUserInfo's credentials. Commands go
 * through ExecCommandNoUserEq, which adds the sudo wrapping the user's mode asks for, while copies
 * run scp as a local process with quoted "[user@]node:path" targets. Multi-node methods go on
 * after a node fails, collect each failure as an ExecException in a CompositeOperationException,
 * and throw it at the end only if some node failed. Single-node methods throw an ExecException at
 * once.
 */
package oracle.cluster.remote;

import java.io.StringReader;
import java.io.IOException;
import java.util.Properties;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.CompositeOperationException;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Operations on nodes reached with the credentials of a RemoteUserInfo, through ssh and scp.
 */
public class RemoteFactory
{
  private static final RemoteFactory s_instance = new RemoteFactory();

  public static RemoteFactory getInstance()
  {
    return s_instance;
  }

  public ExecCommandNoUserEq getExecCommandNoUserEq(RemoteArgs args) throws InvalidArgsException
  {
    Utils.assertInputNotNull(args, "RemoteFactory-getExec-args");
    return new ExecCommandNoUserEq(args.getUserInfo(), null);
  }

  /**
   * An executor that runs its commands as the user runAs, who must exist on this host.
   */
  public ExecCommandNoUserEq getExecCommandNoUserEq(RemoteUserInfo uInfo, String runAs)
    throws InvalidArgsException, UtilException
  {
    // Checks on this host with "id" that the user exists before handing out an executor; a
    // non-zero exit and a process that could not start both end in UtilException.
    Utils.assertInput(runAs, "RemoteFactory-getExec-runAs");
    if (ClusterCmd.runOnNode(null, null, "id " + ClusterCmd.quote(runAs), null, null, 0)
          .getException() != null)
      throw new UtilException(PrCtMsgID.UNEXPECTED_INTERNAL_ERROR, "no such user: " + runAs);
    return new ExecCommandNoUserEq(uInfo, runAs);
  }

  public boolean isDirExists(String dir, String node, RemoteArgs args) throws ExecException
  {
    // Any failure counts as absent: a missing directory, a path that is not a directory, or an ssh
    // or sudo step that did not succeed all return false.
    return run(node, args.getUserInfo(), "test -d " + ClusterCmd.quote(dir)).getException() == null;
  }

  /**
   * Creates the directory (and its missing parents) on each node, owned by owner, with the
   * permissions given as octal digits (755 for rwxr-xr-x).
   */
  public void createDirOnNodes(String[] nodes, String dir, String owner, RemoteUserInfo uInfo,
                               int perm) throws CompositeOperationException
  {
    String d = ClusterCmd.quote(dir);
    // The steps are chained with &&, so chmod and chown run only if every step before them
    // succeeded. perm is written out as a decimal int that chmod reads as octal: 755 gives "chmod
    // 755", which is rwxr-xr-x.
    String cmd = "mkdir -p " + d + " && chmod " + perm + " " + d + " && chown " + owner + " " + d;
    runOnNodes(nodes, uInfo, cmd);
  }

  public void copyFileToNodes(String src, String[] nodes, String dstDir, boolean recursive,
                              RemoteUserInfo uInfo, int timeout) throws CompositeOperationException
  {
    CompositeOperationException failures = new CompositeOperationException();
    for (String node : nodes)
    {
      CommandResult r = scp(ClusterCmd.quote(src), remotePath(node, uInfo, dstDir), recursive, timeout);
      if (r.getException() != null)
        failures.addException(new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(),
                                                "scp", node), false);
    }
    // Only non-info entries are listed, so an empty list means every node got its copy.
    if (!failures.getOperationIdentifier().isEmpty())
      throw failures;
  }

  public void copyFromNode(String src, String node, String dst, RemoteUserInfo uInfo, int timeout)
    throws ExecException
  {
    CommandResult r = scp(remotePath(node, uInfo, src), ClusterCmd.quote(dst), false, timeout);
    if (r.getException() != null)
      throw new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(), "scp", node);
  }

  public SecureFileTransfer getSecureFileTransfer(String node, RemoteUserInfo uInfo)
    throws SecureFileTransferException
  {
    return new SecureFileTransfer(node, uInfo);
  }

  /**
   * The CRS home of the cluster the node belongs to, read from the node's OLR location file.
   */
  public String getCRSHomeOfRemoteCluster(String node, RemoteUserInfo uInfo, boolean isRemote)
    throws ExecException
  {
    // The OLR location file path is taken from this host and read on the node. Its lines are
    // joined and parsed as properties, so a line "crs_home=/u01/grid" yields "/u01/grid".
    CommandResult r = run(node, uInfo, "cat " + ClusterCmd.quote(Util.getOLRLocationFile()));
    Properties olr = new Properties();
    try
    {
      if (r.getException() == null)
        olr.load(new StringReader(String.join("\n", r.getResultString())));
    }
    catch (IOException e)
    {
      throw new ExecException(e);
    }
    String home = olr.getProperty("crs_home");
    // Reached both when cat failed, with cat's exception as the cause because the properties
    // stayed empty, and when the file has no crs_home key, with no cause.
    if (home == null)
      throw new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(), "cat", node);
    return home.trim();
  }

  public String getFileOwner(String file, String node, RemoteUserInfo uInfo) throws ExecException
  {
    CommandResult r = run(node, uInfo, "stat -c %U " + ClusterCmd.quote(file));
    if (r.getException() != null)
      throw new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(), "stat", node);
    // stat -c %U prints the owner's user name; the first output line is taken and trimmed of
    // whitespace.
    return r.getResultString()[0].trim();
  }

  private static CommandResult run(String node, RemoteUserInfo uInfo, String cmdLine)
  {
    return new ExecCommandNoUserEq(uInfo, null).run(node, cmdLine, null, null, 0);
  }

  private static void runOnNodes(String[] nodes, RemoteUserInfo uInfo, String cmdLine)
    throws CompositeOperationException
  {
    CompositeOperationException failures = new CompositeOperationException();
    for (String node : nodes)
    {
      CommandResult r = run(node, uInfo, cmdLine);
      if (r.getException() != null)
        failures.addException(new ExecException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(),
                                                cmdLine, node), false);
    }
    if (!failures.getOperationIdentifier().isEmpty())
      throw failures;
  }

  /**
   * "[user@]node:path", quoted for the shell.
   */
  static String remotePath(String node, RemoteUserInfo uInfo, String path)
  {
    // With user grid, node n1 and path /tmp this gives 'grid@n1:/tmp'; without a RemoteUserInfo it
    // gives 'n1:/tmp'. The whole target stays one quoted word.
    return ClusterCmd.quote((uInfo == null ? "" : uInfo.getUsername() + "@") + node + ":" + path);
  }

  static CommandResult scp(String from, String to, boolean recursive, int timeout)
  {
    // Runs locally, with no node and no user, so scp uses this host's ssh setup; from and to must
    // already be quoted. -p keeps modes and times, and -r copies trees.
    return ClusterCmd.runOnNode(null, null, "scp -p " + (recursive ? "-r " : "") + from + " " + to,
                                null, null, timeout);
  }
}
