package oracle.cluster.cmdtools;

import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.command.CommandResult;

/**
 * Runs the crsctl of a cluster stack home (<crsHome>/bin/crsctl) on this host.
 */
public class CRSCTLUtil extends CmdToolUtil
{
  public CRSCTLUtil(String crsHome)
  {
    super("crsctl", crsHome + "/bin");
  }

  /**
   * Registers the disk group dg as the resource ora.<dg>.dg, owned by user.
   */
  public void createDiskgroup(String dg, String user) throws CmdToolUtilException
  {
    CommandResult result =
      executeLocally(new String[] { "add", "resource", "ora." + dg + ".dg", "-type",
                                    "ora.diskgroup.type", "-attr", "ACL=owner:" + user + ":rwx" },
                     null);
    if (result.getException() != null)
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(),
                                     getToolName(), null);
  }
}
