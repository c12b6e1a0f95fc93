/*
 * Holds one database id, fixed at construction, as a dispersion fact tied to the collection cycle
 * handed to the base class.
 */
package oracle.wlm.dispersion.sensor.data;

import oracle.wlm.dispersion.rules.data.DispersionFact;
import oracle.wlm.servercommon.datacollection.CycleId;

public class Database extends DispersionFact
{
  private final String m_dbId;

  public Database(final CycleId cycleId, final String dbId)
  {
    super(cycleId);
    m_dbId = dbId;
  }

  public String getDatabaseId()
  {
    return m_dbId;
  }
}
