package oracle.cluster.cmdtools;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.cluster.impl.crs.ResourceLiterals;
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
   * Registers the disk group dg as the resource ora.<dg>.dg, owned by user; a disk group that
   * is already registered is left as it is.
   */
  public void createDiskgroup(String dg, String user) throws CmdToolUtilException
  {
    CommandResult result =
      executeLocally(new String[] { "add", "resource", "ora." + dg + ".dg", "-type",
                                    "ora.diskgroup.type", "-attr", "ACL=owner:" + user + ":rwx" },
                     null);
    if (result.getException() != null
        && !String.join("\n", result.getResultString()).contains("already exists"))
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(),
                                     getToolName(), null);
  }

  /**
   * The addresses the management listener listens on: its attribute ADDRESSES, blank-separated.
   */
  public String[] getMgmtLsnrAddrs() throws CmdToolUtilException
  {
    String name = "ora." + ResourceLiterals.MGMTLSNR + ".lsnr";
    String addrs = getResourceAttributes(name).get("ADDRESSES");
    if (addrs == null)
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL,
                                     new Exception(name + " has no ADDRESSES"), getToolName(), null);
    return addrs.trim().split("\\s+");
  }

  /**
   * NAME, TYPE, STATE ("ONLINE on <node>" or "OFFLINE") and the attributes of the registered
   * resource, as "crsctl status resource <name> -p" prints them; a resource that is not
   * registered throws.
   */
  public Map<String, String> getResourceAttributes(String name) throws CmdToolUtilException
  {
    Map<String, String> attrs = new LinkedHashMap<>();
    for (String line : output(executeLocally(new String[] { "status", "resource", name, "-p" }, null),
                              null))
    {
      int eq = line.indexOf('=');
      if (eq > 0)
        attrs.put(line.substring(0, eq), line.substring(eq + 1));
    }
    return attrs;
  }
}
