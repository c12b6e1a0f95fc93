package oracle.cluster.cmdtools;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.resources.PrCtMsgID;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Runs the srvctl of a cluster stack home (<home>/bin/srvctl) on this host and reads the
 * "Label: value" lines it prints.
 */
public class SRVCTLUtil extends CmdToolUtil
{
  public SRVCTLUtil(String home)
  {
    super("srvctl", home + "/bin");
  }

  /**
   * The srvctl of this host's cluster stack home, once "config <object>" shows the object
   * (rhpserver, mgmtdb, ...) configured.
   *
   * @throws NotExistsException if it is not
   */
  public static SRVCTLUtil getConfigured(String object)
    throws NotExistsException, SoftwareModuleException
  {
    SRVCTLUtil srvctl;
    try
    {
      srvctl = new SRVCTLUtil(new Util().getCRSHome());
    }
    catch (UtilException e)
    {
      throw new SoftwareModuleException(e);
    }
    try
    {
      srvctl.srvctl("config", object);
    }
    catch (CmdToolUtilException e)
    {
      throw new NotExistsException(PrCnMsgID.RESOURCE_NOT_FOUND, e, object);
    }
    return srvctl;
  }

  /**
   * The disk groups of the provisioning server, from "Disk Groups:" of "config rhpserver".
   */
  public String[] getRHPDiskgroups() throws CmdToolUtilException
  {
    return value("Disk Groups:", "config", "rhpserver").split(",");
  }

  /**
   * The node the management listener runs on; empty when it runs nowhere.
   */
  public String getMgmtLsnrNode() throws CmdToolUtilException
  {
    String node = after(srvctl("status", "mgmtlsnr"), "running on node(s):");
    return node == null ? "" : node;
  }

  /**
   * The TCP ports of the management listener's end points ("End points: TCP:1525").
   */
  public String[] getMgmtLsnrPorts() throws CmdToolUtilException
  {
    List<String> ports = new ArrayList<>();
    for (String endpoint : value("End points:", "config", "mgmtlsnr").split("\\s+"))
    {
      if (endpoint.startsWith("TCP:"))
        ports.add(endpoint.substring(4));
    }
    return ports.toArray(new String[0]);
  }

  /**
   * The pluggable database of the management database ("PDB name:").
   */
  public String getMgmtDBPDB() throws CmdToolUtilException
  {
    return value("PDB name:", "config", "mgmtdb");
  }

  /**
   * The output lines of srvctl run with the arguments; a failed run throws.
   */
  public String[] srvctl(String... args) throws CmdToolUtilException
  {
    return output(executeLocally(args, null), null);
  }

  private String value(String label, String... args) throws CmdToolUtilException
  {
    String value = after(srvctl(args), label);
    if (value == null)
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL,
                                     new Exception("no \"" + label + "\" in the output"),
                                     "srvctl " + String.join(" ", args), null);
    return value;
  }
}
