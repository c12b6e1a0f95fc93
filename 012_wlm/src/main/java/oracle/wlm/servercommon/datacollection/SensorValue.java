package oracle.wlm.servercommon.datacollection;

/**
 * A row of collected data, stamped with the cycle that produced it.
 */
public interface SensorValue
{
  public CycleId getCycleId();
}
