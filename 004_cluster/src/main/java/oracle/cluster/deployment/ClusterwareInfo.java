package oracle.cluster.deployment;

import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.common.ClusterClassification;
import oracle.cluster.install.InstallException;
import oracle.cluster.resources.PrCgMsgID;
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
    String[] out = run("orabase");
    if (out.length == 0)
      throw new InstallException(PrCtMsgID.COMMAND_TOOL_FAIL, "orabase", null);
    return out[0].trim();
  }

  /**
   * The node the management database runs on ("srvctl status mgmtdb"); null when it runs nowhere.
   */
  public String getMgmtDBNodeName() throws InstallException
  {
    return CmdToolUtil.after(run("srvctl", "status", "mgmtdb"), "is running on node");
  }

  /**
   * The class of the cluster, from "crsctl get cluster class" ("... 'Standalone Cluster'").
   */
  public ClusterClassification getClusterClassification() throws InstallException
  {
    String out = String.join(" ", run("crsctl", "get", "cluster", "class"));
    String[] quoted = out.split("'");
    try
    {
      return ClusterClassification.valueOf(quoted[1].trim().toUpperCase().replace(' ', '_'));
    }
    catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e)
    {
      throw new InstallException(PrCgMsgID.INVALID_ENUM_VALUE, out, "cluster class");
    }
  }

  /**
   * The output of a tool of the cluster stack home, run here with ORACLE_HOME set to that home.
   */
  private static String[] run(String tool, String... args) throws InstallException
  {
    try
    {
      String crsHome = new Util().getCRSHome();
      CommandResult result = new CmdToolUtil(tool, crsHome + "/bin")
        .executeLocally(args, new String[] { "ORACLE_HOME=" + crsHome });
      if (result.getException() != null)
        throw new InstallException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(), tool, null);
      return result.getResultString();
    }
    catch (UtilException | CmdToolUtilException e)
    {
      throw new InstallException(e);
    }
  }
}
