package oracle.cluster.deployment;

import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Facts about the cluster stack installed on this host.
 */
public class ClusterwareInfo
{
  /**
   * The Oracle base of the cluster stack home, as its bin/orabase prints it. The tool of this
   * release serves every version, so ver does not change the answer.
   */
  public String getCRSHomeOracleBase(Version ver) throws InstallException
  {
    try
    {
      String crsHome = new Util().getCRSHome();
      CommandResult result = new CmdToolUtil("orabase", crsHome + "/bin")
        .executeLocally(new String[0], new String[] { "ORACLE_HOME=" + crsHome });
      if (result.getException() != null || result.getResultString().length == 0)
        throw new InstallException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(), "orabase",
                                   null);
      return result.getResultString()[0].trim();
    }
    catch (UtilException | CmdToolUtilException e)
    {
      throw new InstallException(e);
    }
  }
}
