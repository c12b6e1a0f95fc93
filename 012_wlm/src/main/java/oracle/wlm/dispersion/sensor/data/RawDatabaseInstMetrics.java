/*
 * Carries one CPU utilisation reading for a database instance in a cycle, and rejects out-of-range
 * readings before any field is set.
 */
package oracle.wlm.dispersion.sensor.data;

import oracle.wlm.dispersion.rules.data.DispersionFact;
import oracle.wlm.servercommon.datacollection.CycleId;

public class RawDatabaseInstMetrics extends DispersionFact
{
  private final String m_dbInstId;
  private final double m_cpuUtil;

  public RawDatabaseInstMetrics(final CycleId cycleId,
      final String dbInstId, final double cpuUtil)
  {
    super(cycleId);
    // Accepted range is 0 to 100 inclusive: 100.0 passes, while 100.5 throws with "100.5" as the
    // message. NaN fails both comparisons and is accepted.
    if (cpuUtil < 0 || cpuUtil > 100.0)
    {
      throw new IllegalArgumentException(String.valueOf(cpuUtil));
    }
    m_dbInstId = dbInstId;
    m_cpuUtil = cpuUtil;
  }

  public String getDbInstId()
  {
    return m_dbInstId;
  }

  public double getCpuUtil()
  {
    return m_cpuUtil;
  }
}
