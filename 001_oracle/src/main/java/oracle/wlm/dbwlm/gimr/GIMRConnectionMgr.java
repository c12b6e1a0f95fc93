/*
 * Holds at most one GIMRConnectionPool made from the given provider. Every method synchronizes on
 * the manager, and removal closes the pool's connections before dropping it.
 */
package oracle.wlm.dbwlm.gimr;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * Keeps the GIMR connection pool of one component.
 */
public class GIMRConnectionMgr
{
  private final GIMRConnectionProvider m_provider;
  private GIMRConnectionPool m_pool;

  public GIMRConnectionMgr(GIMRConnectionProvider provider, WLMInstanceContext ctx)
  {
    m_provider = provider;
  }

  public synchronized void createGIMRConnectionPool(PhysDomain physDomain, int size)
  {
    m_pool = new GIMRConnectionPool(m_provider, physDomain, size);
  }

  public synchronized GIMRConnectionPool getGIMRConnectionPool()
  {
    return m_pool;
  }

  public synchronized void removeGIMRConnections()
  {
    if (m_pool != null)
      m_pool.close();
    // Null afterwards, so getGIMRConnectionPool returns null until a pool is created again.
    m_pool = null;
  }
}
