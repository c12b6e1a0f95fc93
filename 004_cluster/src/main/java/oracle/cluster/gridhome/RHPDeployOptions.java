package oracle.cluster.gridhome;

import oracle.cluster.common.SoftwareModuleException;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Deployment settings of the provisioning software on this host.
 */
public class RHPDeployOptions
{
  private final String m_crsHome;

  private RHPDeployOptions(String crsHome)
  {
    m_crsHome = crsHome;
  }

  public static RHPDeployOptions getInstance() throws SoftwareModuleException
  {
    try
    {
      return new RHPDeployOptions(new Util().getCRSHome());
    }
    catch (UtilException e)
    {
      throw new SoftwareModuleException(e);
    }
  }

  /**
   * The home of the cluster stack, which holds the helper script and jars.
   */
  public String getCRSHome()
  {
    return m_crsHome;
  }
}
