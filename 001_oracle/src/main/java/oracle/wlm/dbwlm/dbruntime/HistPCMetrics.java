/*
 * Immutable row that DBRuntime writes once per class and cycle, holding the class's psm for the
 * interval from startTime to endTime; as a SensorValue its cycle id is the start.
 */
package oracle.wlm.dbwlm.dbruntime;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * The performance satisfaction metric (psm) of one performance class over one interval, as
 * archived; its cycle is the start of the interval.
 */
public class HistPCMetrics implements SensorValue
{
  private final CycleId m_startTime;
  private final CycleId m_endTime;
  private final String m_systemName;
  private final String m_pcName;
  private final double m_psm;

  public HistPCMetrics(CycleId startTime, CycleId endTime, String systemName, String pcName, double psm)
  {
    m_startTime = startTime;
    m_endTime = endTime;
    m_systemName = systemName;
    m_pcName = pcName;
    m_psm = psm;
  }

  @Override
  public CycleId getCycleId()
  {
    // The start, not the end, so these rows line up with the HistSPSliceMetrics and
    // HistSPDisplayName rows of the same cycle, which DBRuntime also stamps with the start.
    return m_startTime;
  }

  public CycleId getStartTime()
  {
    return m_startTime;
  }

  public CycleId getEndTime()
  {
    return m_endTime;
  }

  public String getSystemName()
  {
    return m_systemName;
  }

  public String getPcName()
  {
    return m_pcName;
  }

  public Double getPsm()
  {
    // Boxes the stored double on each call, so the result is never null.
    return m_psm;
  }

  @Override
  public String toString()
  {
    return "HistPCMetrics [" + m_startTime + " to " + m_endTime + ", system = " + m_systemName + ", pc = "
        + m_pcName + ", psm = " + m_psm + "]";
  }
}
