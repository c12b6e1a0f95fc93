package oracle.wlm.dbwlm.dbruntime;

import java.util.List;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.topology.InstanceConfig;

/**
 * Reaches the managed database instances.
 */
public interface DBConnectionProvider
{
  /**
   * The performance class metrics the instance reports now; throws when it cannot be reached.
   */
  public List<RawDBInstMetrics> collectMetrics(CycleId cycleId, InstanceConfig instance) throws Exception;

  public void closeConnections();
}
