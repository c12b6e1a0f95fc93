package oracle.ops.mgmt.cluster;

import java.io.File;

import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * The cluster this host belongs to.
 */
public class Cluster
{
  /**
   * The name of this node.
   */
  public static String getLocalNode() throws ClusterException
  {
    try
    {
      return new Util().getLocalHostName();
    }
    catch (UtilException e)
    {
      throw new ClusterException(e);
    }
  }

  /**
   * Whether a cluster stack is configured on this host, that is whether its OLR location file
   * exists.
   */
  public static boolean isCluster()
  {
    return new File(Util.getOLRLocationFile()).isFile();
  }
}
