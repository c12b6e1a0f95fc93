/*
 * Immutable value holding one class's metrics in one slice: the pool, slice and PDB, the counts of
 * instances read and missed, and ten measures in the order of RawDBInstMetrics.METRICS. DBRuntime
 * fills the measures with sums over instances, except response time, which it averages.
 * HistSPSliceMetrics adds the history keys.
 */
package oracle.wlm.dbwlm.dbruntime;

/**
 * The metrics of one performance class in one slice (a database in a server pool) over a cycle.
 */
public class SPSliceMetrics
{
  private final String m_poolId;
  /**
   * The part of the slice id after the pool id and one separator character, as DBRuntime cuts it.
   */
  private final String m_sliceName;
  private final String m_pdbName;
  /**
   * Instances of the slice that returned metrics this cycle, counted per slice, not per class: a
   * class seen on one of three good instances still reads 3.
   */
  private final int m_numPCObservers;
  /**
   * Instances of the slice whose collection threw; observers plus missing is the slice's instance
   * count.
   */
  private final int m_numMissing;
  private final double m_reqRateSuccess;
  private final double m_reqRateOther;
  /**
   * Mean over the instances reporting this class; every other measure here is a sum.
   */
  private final double m_respTime;
  private final double m_activeTime;
  /**
   * Use and wait pairs for cpu, io and global cache follow; across all slices, their use share
   * gives the class's psm.
   */
  private final double m_cpuUse;
  private final double m_cpuWait;
  private final double m_ioUse;
  private final double m_ioWait;
  private final double m_gcUse;
  private final double m_gcWait;

  public SPSliceMetrics(String poolId, String sliceName, String pdbName, int numPCObservers, int numMissing,
      double reqRateSuccess, double reqRateOther, double respTime, double activeTime, double cpuUse,
      double cpuWait, double ioUse, double ioWait, double gcUse, double gcWait)
  {
    m_poolId = poolId;
    m_sliceName = sliceName;
    m_pdbName = pdbName;
    m_numPCObservers = numPCObservers;
    m_numMissing = numMissing;
    m_reqRateSuccess = reqRateSuccess;
    m_reqRateOther = reqRateOther;
    m_respTime = respTime;
    m_activeTime = activeTime;
    m_cpuUse = cpuUse;
    m_cpuWait = cpuWait;
    m_ioUse = ioUse;
    m_ioWait = ioWait;
    m_gcUse = gcUse;
    m_gcWait = gcWait;
  }

  public String getPoolId()
  {
    return m_poolId;
  }

  public String getSliceName()
  {
    return m_sliceName;
  }

  public String getPdbName()
  {
    return m_pdbName;
  }

  public int getNumPCObservers()
  {
    return m_numPCObservers;
  }

  public int getNumMissing()
  {
    return m_numMissing;
  }

  public double getReqRateSuccess()
  {
    return m_reqRateSuccess;
  }

  public double getReqRateOther()
  {
    return m_reqRateOther;
  }

  public double getRespTime()
  {
    return m_respTime;
  }

  public double getActiveTime()
  {
    return m_activeTime;
  }

  public double getCpuUse()
  {
    return m_cpuUse;
  }

  public double getCpuWait()
  {
    return m_cpuWait;
  }

  public double getIoUse()
  {
    return m_ioUse;
  }

  public double getIoWait()
  {
    return m_ioWait;
  }

  public double getGcUse()
  {
    return m_gcUse;
  }

  public double getGcWait()
  {
    return m_gcWait;
  }

  @Override
  public String toString()
  {
    // Pairs print as use/wait, and request rate as success/other.
    return "SPSliceMetrics [pool = " + m_poolId + ", slice = " + m_sliceName + ", pdb = " + m_pdbName
        + ", observers = " + m_numPCObservers + ", missing = " + m_numMissing + ", request rate = "
        + m_reqRateSuccess + "/" + m_reqRateOther + ", response time = " + m_respTime + ", active time = "
        + m_activeTime + ", cpu = " + m_cpuUse + "/" + m_cpuWait + ", io = " + m_ioUse + "/" + m_ioWait
        + ", gc = " + m_gcUse + "/" + m_gcWait + "]";
  }
}
