package oracle.cluster.common;

import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.command.CommandResult;

/**
 * The cluster whose stack is installed in a CRS home.
 */
public class Cluster
{
  private final String m_crsHome;

  Cluster(String crsHome)
  {
    m_crsHome = crsHome;
  }

  /**
   * The cluster name, as "olsnodes -c" of the CRS home prints it.
   */
  public String getName() throws CmdToolUtilException
  {
    CmdToolUtil olsnodes = new CmdToolUtil("olsnodes", m_crsHome + "/bin");
    CommandResult result = olsnodes.executeLocally(new String[] { "-c" }, null);
    if (result.getException() != null || result.getResultString().length == 0)
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(),
                                     "olsnodes", null);
    return result.getResultString()[0].trim();
  }
}
