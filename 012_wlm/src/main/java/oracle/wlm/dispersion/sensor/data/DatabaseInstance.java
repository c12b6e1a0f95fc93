/*
 * Records one database instance as a dispersion fact for a cycle, holding the id of its database,
 * its own instance id and a machine id. All three are set once in the constructor and never
 * change.
 */
package oracle.wlm.dispersion.sensor.data;

import oracle.wlm.dispersion.rules.data.DispersionFact;
import oracle.wlm.servercommon.datacollection.CycleId;

public class DatabaseInstance extends DispersionFact
{
  private final String m_dbId;
  private final String m_dbInstId;
  private final String m_machineId;

  public DatabaseInstance(final CycleId cycleId, final String dbId,
      final String dbInstId, final String machineId)
  {
    super(cycleId);
    m_dbId = dbId;
    m_dbInstId = dbInstId;
    m_machineId = machineId;
  }

  public String getDatabaseId()
  {
    return m_dbId;
  }

  public String getDbInstId()
  {
    return m_dbInstId;
  }

  public String getMachineId()
  {
    return m_machineId;
  }
}
