/*
 * Pairs a database id with a machine id for one collection cycle. Both ids are set once in the
 * constructor without any check, and the cycle goes to the DispersionFact constructor.
 */
package oracle.wlm.dispersion.sensor.data;

import oracle.wlm.dispersion.rules.data.DispersionFact;
import oracle.wlm.servercommon.datacollection.CycleId;

public class DatabaseCandidateServer extends DispersionFact
{
  private final String m_dbId;
  private final String m_machineId;

  public DatabaseCandidateServer(final CycleId cycleId, final String dbId,
      final String machineId)
  {
    super(cycleId);
    m_dbId = dbId;
    m_machineId = machineId;
  }

  public String getDatabaseId()
  {
    return m_dbId;
  }

  public String getMachineId()
  {
    return m_machineId;
  }
}
