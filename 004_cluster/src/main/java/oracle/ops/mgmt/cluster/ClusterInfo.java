package oracle.ops.mgmt.cluster;

import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Facts about the cluster of a cluster stack home, as seen from this host.
 */
public class ClusterInfo
{
  private final String m_home;

  public ClusterInfo(String home)
  {
    m_home = home;
  }

  /**
   * The name of this host as a node of the cluster of the home.
   */
  public String getLocalNodeName() throws ClusterInfoException
  {
    try
    {
      return new Util().getLocalHostName();
    }
    catch (UtilException e)
    {
      throw new ClusterInfoException(e);
    }
  }
}
