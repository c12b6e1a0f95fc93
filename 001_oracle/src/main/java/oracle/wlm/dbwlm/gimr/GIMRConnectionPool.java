/*
 * Lazily creates at most one GIMRConnection for each of READ and WRITE through the provider, and
 * remembers the SystemHistory returned by each one's last task. All methods synchronize on the
 * pool, so a task on one function blocks tasks on the other until it returns.
 */
package oracle.wlm.dbwlm.gimr;

import java.util.EnumMap;
import java.util.Map;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * One GIMR connection a function, made on first use; each keeps the result of its last task.
 */
public class GIMRConnectionPool
{
  public enum GIMRConnFunction
  {
    READ, WRITE
  }

  private final GIMRConnectionProvider m_provider;
  private final PhysDomain m_physDomain;
  private final Map<GIMRConnFunction, GIMRConnection> m_connections = new EnumMap<>(GIMRConnFunction.class);
  private final Map<GIMRConnFunction, SystemHistory> m_results = new EnumMap<>(GIMRConnFunction.class);

  GIMRConnectionPool(GIMRConnectionProvider provider, PhysDomain physDomain, int size)
  {
    m_provider = provider;
    m_physDomain = physDomain;
  }

  public synchronized void execGIMRTask(CycleId cycleId, WLMInstanceContext ctx, GIMRConnFunction function,
      GIMROperations operations)
  {
    // Made on first use of the function and reused afterwards, even after a failed task.
    GIMRConnection connection = m_connections.computeIfAbsent(function,
        f -> m_provider.createGIMRConnection(m_physDomain));
    // Overwrites the previous result of that function; getGIMRTaskResult returns null before the
    // first task.
    m_results.put(function, connection.executeGIMRCycle(operations, cycleId));
  }

  public synchronized GIMRConnection getGIMRConnection(GIMRConnFunction function)
  {
    return m_connections.get(function);
  }

  public synchronized SystemHistory getGIMRTaskResult(GIMRConnFunction function)
  {
    return m_results.get(function);
  }

  /**
   * Leaves the pool empty, so a later task creates fresh connections through the provider.
   */
  synchronized void close()
  {
    m_connections.values().forEach(GIMRConnection::close);
    m_connections.clear();
    m_results.clear();
  }
}
