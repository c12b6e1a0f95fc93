package oracle.cluster.remote;

import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.ClusterCmd;
import oracle.ops.mgmt.command.CommandResult;

/**
 * A file transfer session to one node, with the credentials of a RemoteUserInfo, over scp and ssh.
 */
public class SecureFileTransfer
{
  private final String m_node;
  private final RemoteUserInfo m_uInfo;
  private boolean m_connected = true;

  SecureFileTransfer(String node, RemoteUserInfo uInfo)
  {
    m_node = node;
    m_uInfo = uInfo;
  }

  /**
   * Copies the local file into the directory dstDir of the node.
   */
  public void put(String src, String dstDir) throws SecureFileTransferException
  {
    check(RemoteFactory.scp(ClusterCmd.quote(src), RemoteFactory.remotePath(m_node, m_uInfo, dstDir),
                            false, 0), "scp");
  }

  public void chmod(int mode, String path) throws SecureFileTransferException
  {
    check(new ExecCommandNoUserEq(m_uInfo, null)
            .run(m_node, "chmod " + Integer.toOctalString(mode) + " " + ClusterCmd.quote(path),
                 null, null, 0), "chmod");
  }

  public boolean isConnected()
  {
    return m_connected;
  }

  public void disconnect()
  {
    m_connected = false;
  }

  private void check(CommandResult r, String what) throws SecureFileTransferException
  {
    if (r.getException() != null)
      throw new SecureFileTransferException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(), what,
                                            m_node);
  }
}
