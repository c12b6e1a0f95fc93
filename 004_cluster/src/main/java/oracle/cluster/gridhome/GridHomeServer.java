package oracle.cluster.gridhome;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.SRVCTLUtil;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyRunningException;

/**
 * The provisioning server of the cluster, read and started through srvctl ("rhpserver").
 */
public class GridHomeServer
{
  private final SRVCTLUtil m_srvctl;

  GridHomeServer(SRVCTLUtil srvctl)
  {
    m_srvctl = srvctl;
  }

  /**
   * Whether the server keeps its repository locally rather than in the management database.
   */
  public boolean isLocalRHPS() throws GridHomeServerException
  {
    return "true".equalsIgnoreCase(CmdToolUtil.after(srvctl("config"), "Local repository:"));
  }

  public boolean isRunning() throws GridHomeServerException
  {
    return CmdToolUtil.after(srvctl("status"), "is running on node") != null;
  }

  /**
   * @throws AlreadyRunningException if the server runs already
   */
  public void start() throws AlreadyRunningException, GridHomeServerException
  {
    try
    {
      m_srvctl.srvctl("start", "rhpserver");
    }
    catch (CmdToolUtilException e)
    {
      if (e.getMessage().contains("already running"))
        throw new AlreadyRunningException(PrCnMsgID.RESOURCE_RUNNING, "rhpserver");
      throw new GridHomeServerException(e);
    }
  }

  /**
   * The disk groups of the server's storage.
   */
  public List<DiskGroup> diskGroups() throws CmdToolUtilException
  {
    List<DiskGroup> dgs = new ArrayList<>();
    for (String name : m_srvctl.getRHPDiskgroups())
      dgs.add(() -> name);
    return dgs;
  }

  private String[] srvctl(String verb) throws GridHomeServerException
  {
    try
    {
      return m_srvctl.srvctl(verb, "rhpserver");
    }
    catch (CmdToolUtilException e)
    {
      throw new GridHomeServerException(e);
    }
  }
}
