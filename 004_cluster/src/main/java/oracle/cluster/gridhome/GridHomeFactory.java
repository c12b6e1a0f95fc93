package oracle.cluster.gridhome;

import java.io.File;

import oracle.cluster.cmdtools.SRVCTLUtil;
import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;

/**
 * Entry point of the provisioning software.
 */
public class GridHomeFactory
{
  private static final GridHomeFactory s_instance = new GridHomeFactory();

  /**
   * The role the provisioning software runs in: a provisioning server, a client of one, or a
   * library called through its API.
   */
  public enum RHPMode
  {
    SERVER, CLIENT, API
  }

  public static GridHomeFactory getInstance()
  {
    return s_instance;
  }

  /**
   * The provisioning server of this host's cluster, as the srvctl of the cluster stack home
   * reports it.
   *
   * @throws NotExistsException if no provisioning server is configured
   */
  public GridHomeServer getGridHomeServer() throws NotExistsException, SoftwareModuleException
  {
    return new GridHomeServer(SRVCTLUtil.getConfigured("rhpserver"));
  }

  /**
   * Whether the provisioning software runs without a cluster stack on this host, that is, with no
   * OLR location file.
   */
  public boolean isNOGIModeEnabled()
  {
    return !new File(Util.getOLRLocationFile()).exists();
  }

  /**
   * The schema (and user) of the provisioning server's repository of this release.
   */
  public static String getRHPSSchemaName()
  {
    return schemaName(new Version());
  }

  /**
   * The repository schema of release ver: GHSUSER and the first four parts of a release before
   * 18 (GHSUSER12201), else GHSUSER and the major release (GHSUSER18).
   */
  public static String getRHPSSchemaName(Version ver) throws InvalidArgsException
  {
    Utils.assertInputNotNull(ver, "version");
    return schemaName(ver);
  }

  private static String schemaName(Version ver)
  {
    return "GHSUSER" + (Version.isPre18(ver) ? ver.toString4().replace(".", "")
                                             : ver.getMajorVersion());
  }
}
