/*
 * Immutable history row pairing a server pool id with the name shown for it, stamped with the
 * cycle start and system; DBRuntime writes one per pool each cycle.
 */
package oracle.wlm.dbwlm.dbruntime;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * The name a server pool is shown with, as archived for one cycle.
 */
public class HistSPDisplayName implements SensorValue
{
  private final CycleId m_cycleId;
  private final String m_systemName;
  private final String m_spId;
  /**
   * Equal to m_spId in every row DBRuntime builds, since it passes the pool id for both.
   */
  private final String m_displayName;

  public HistSPDisplayName(CycleId cycleId, String systemName, String spId, String displayName)
  {
    m_cycleId = cycleId;
    m_systemName = systemName;
    m_spId = spId;
    m_displayName = displayName;
  }

  @Override
  public CycleId getCycleId()
  {
    return m_cycleId;
  }

  public String getSystemName()
  {
    return m_systemName;
  }

  public String getSpId()
  {
    return m_spId;
  }

  public String getDisplayName()
  {
    return m_displayName;
  }

  @Override
  public String toString()
  {
    return "HistSPDisplayName [cycleId = " + m_cycleId + ", system = " + m_systemName + ", pool = " + m_spId
        + ", name = " + m_displayName + "]";
  }
}
