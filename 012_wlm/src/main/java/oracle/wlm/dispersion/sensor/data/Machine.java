/*
 * Holds a single machine id, set once at construction, as a dispersion fact tied to the collection
 * cycle passed to the base class.
 */
package oracle.wlm.dispersion.sensor.data;

import oracle.wlm.dispersion.rules.data.DispersionFact;
import oracle.wlm.servercommon.datacollection.CycleId;

public class Machine extends DispersionFact
{
  private final String m_machineId;

  public Machine(final CycleId cycleId, final String machineId)
  {
    super(cycleId);
    m_machineId = machineId;
  }

  public String getMachineId()
  {
    return m_machineId;
  }
}
