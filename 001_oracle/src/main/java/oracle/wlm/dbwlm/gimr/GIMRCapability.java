/*
 * Immutable answer, stamped with its cycle, to whether the GIMR keeps the metrics history;
 * GIMROperations can carry it so a connection need not ask again.
 */
package oracle.wlm.dbwlm.gimr;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * What a management database offers: whether it keeps the metrics history.
 */
public class GIMRCapability implements SensorValue
{
  private final CycleId m_cycleId;
  private final boolean m_metricsHistory;

  public GIMRCapability(CycleId cycleId, boolean metricsHistory)
  {
    m_cycleId = cycleId;
    m_metricsHistory = metricsHistory;
  }

  @Override
  public CycleId getCycleId()
  {
    return m_cycleId;
  }

  public boolean getGIMRMetricsHistory()
  {
    return m_metricsHistory;
  }

  @Override
  public String toString()
  {
    return "GIMRCapability [cycleId = " + m_cycleId + ", metrics history = " + m_metricsHistory + "]";
  }
}
