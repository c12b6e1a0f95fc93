package oracle.cluster.common;

import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Entry point to the entities common to every cluster, such as the cluster itself.
 */
public class CommonFactory
{
  private static final CommonFactory s_instance = new CommonFactory();

  public static CommonFactory getInstance()
  {
    return s_instance;
  }

  /**
   * The cluster of this host; it fails when no cluster stack is configured here.
   */
  public Cluster getCluster() throws ClusterException
  {
    try
    {
      return new Cluster(new Util().getCRSHome());
    }
    catch (UtilException e)
    {
      throw new ClusterException(e);
    }
  }
}
