package oracle.ops.mgmt.has;

import oracle.cluster.cmdtools.CRSCTLUtil;
import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.command.CommandResult;

/**
 * Facts about the cluster of this host's cluster stack.
 */
public class ClusterUtil
{
  /**
   * The cluster name, from "crsctl get cluster name" ("... name is 'clus1'").
   */
  public String getClusterName() throws ClusterUtilException
  {
    try
    {
      CommandResult result = new CRSCTLUtil(new Util().getCRSHome())
        .executeLocally(new String[] { "get", "cluster", "name" }, null);
      String name = result.getException() == null ? CmdToolUtil.after(result.getResultString(), "'") : null;
      if (name == null)
        throw new ClusterUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(), "crsctl", null);
      return name.replace("'", "");
    }
    catch (UtilException | CmdToolUtilException e)
    {
      throw new ClusterUtilException(e);
    }
  }
}
