/*
 * Extends the slice metrics with the cycle, system and class keys the history needs. DBRuntime
 * builds one per class, PDB and slice each cycle. toSPSliceMetrics filters a mixed list back to
 * plain slice metrics of a single key.
 */
package oracle.wlm.dbwlm.dbruntime;

import java.util.List;
import java.util.stream.Collectors;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * Slice metrics as archived: stamped with their cycle, system and performance class.
 */
public class HistSPSliceMetrics extends SPSliceMetrics implements SensorValue
{
  private final CycleId m_cycleId;
  private final String m_systemName;
  /**
   * The performance class name; the PDB is kept by the superclass.
   */
  private final String m_pc;

  public HistSPSliceMetrics(CycleId cycleId, String systemName, String pc, String poolId, String sliceName,
      String pdbName, int numPCObservers, int numMissing, double reqRateSuccess, double reqRateOther,
      double respTime, double activeTime, double cpuUse, double cpuWait, double ioUse, double ioWait,
      double gcUse, double gcWait)
  {
    super(poolId, sliceName, pdbName, numPCObservers, numMissing, reqRateSuccess, reqRateOther, respTime,
        activeTime, cpuUse, cpuWait, ioUse, ioWait, gcUse, gcWait);
    m_cycleId = cycleId;
    m_systemName = systemName;
    m_pc = pc;
  }

  /**
   * The rows of the given cycle, system and performance class.
   */
  public static List<SPSliceMetrics> toSPSliceMetrics(CycleId cycleId, String systemName, String pc,
      List<HistSPSliceMetrics> rows)
  {
    // A row must match all three keys by equals to pass; the input order is kept, and the result
    // holds the same objects, typed as the superclass. E.g. rows of two cycles for one class
    // return only those of the requested cycle.
    return rows.stream().filter(r -> r.m_cycleId.equals(cycleId) && r.m_systemName.equals(systemName)
        && r.m_pc.equals(pc)).collect(Collectors.toList());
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

  public String getPc()
  {
    return m_pc;
  }

  @Override
  public String toString()
  {
    return "HistSPSliceMetrics [cycleId = " + m_cycleId + ", system = " + m_systemName + ", pc = " + m_pc
        + ", " + super.toString() + "]";
  }
}
