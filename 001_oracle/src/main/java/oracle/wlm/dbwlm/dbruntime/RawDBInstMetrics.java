package oracle.wlm.dbwlm.dbruntime;

import java.util.Arrays;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * The metrics one database instance reports for one performance class, in the order of
 * METRICS: request rates (success, other), response time, active time, and use and wait of cpu,
 * io and global cache.
 */
public class RawDBInstMetrics implements SensorValue
{
  public static final String[] METRICS = { "REQ_RATE_SUCC", "REQ_RATE_OTHER", "RESPONSE_TIME",
      "ACTIVE_TIME", "CPU_USE", "CPU_WAIT", "IO_USE", "IO_WAIT", "GC_USE", "GC_WAIT" };

  private final CycleId m_cycleId;
  private final String m_instanceName;
  private final String m_pcName;
  private final String m_pdbName;
  private final double[] m_values;

  public RawDBInstMetrics(CycleId cycleId, String instanceName, String pcName, String pdbName, double[] values)
  {
    m_cycleId = cycleId;
    m_instanceName = instanceName;
    m_pcName = pcName;
    m_pdbName = pdbName;
    m_values = values;
  }

  @Override
  public CycleId getCycleId()
  {
    return m_cycleId;
  }

  public String getInstanceName()
  {
    return m_instanceName;
  }

  public String getPcName()
  {
    return m_pcName;
  }

  public String getPdbName()
  {
    return m_pdbName;
  }

  public double[] getValues()
  {
    return m_values.clone();
  }

  @Override
  public String toString()
  {
    return "RawDBInstMetrics [cycleId = " + m_cycleId + ", instance = " + m_instanceName + ", pc = " + m_pcName
        + ", pdb = " + m_pdbName + ", " + Arrays.toString(m_values) + "]";
  }
}
