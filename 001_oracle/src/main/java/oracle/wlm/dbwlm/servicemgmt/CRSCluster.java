package oracle.wlm.dbwlm.servicemgmt;

import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * A CRS cluster, known by its cluster name.
 */
public class CRSCluster implements PhysDomain
{
  private final String m_clusterName;

  /**
   * Callers pass "" as the second argument; it is not used.
   */
  public CRSCluster(String clusterName, String unused)
  {
    m_clusterName = clusterName;
  }

  @Override
  public String getId()
  {
    return m_clusterName;
  }
}
