package oracle.cluster.database;

import oracle.cluster.cmdtools.CmdToolUtil;
import oracle.cluster.cmdtools.CmdToolUtilException;
import oracle.cluster.cmdtools.SRVCTLUtil;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.util.NotExistsException;

/**
 * Entry point to the databases of the cluster, read through the srvctl of the cluster stack home.
 */
public class DatabaseFactory
{
  private static final DatabaseFactory s_instance = new DatabaseFactory();

  public static DatabaseFactory getInstance()
  {
    return s_instance;
  }

  /**
   * The pluggable database of the management database.
   *
   * @throws NotExistsException if the cluster has no management database
   */
  public String getPDBName() throws NotExistsException, SoftwareModuleException
  {
    SRVCTLUtil srvctl = SRVCTLUtil.getConfigured("mgmtdb");
    try
    {
      return srvctl.getMgmtDBPDB();
    }
    catch (CmdToolUtilException e)
    {
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * The management database.
   *
   * @throws NotExistsException if the cluster has none
   */
  public Database getMgmtDatabase() throws NotExistsException, SoftwareModuleException
  {
    SRVCTLUtil srvctl = SRVCTLUtil.getConfigured("mgmtdb");
    return () -> {
      try
      {
        return CmdToolUtil.after(srvctl.srvctl("status", "mgmtdb"), "is running on node") != null;
      }
      catch (CmdToolUtilException e)
      {
        throw new SoftwareModuleException(e);
      }
    };
  }
}
