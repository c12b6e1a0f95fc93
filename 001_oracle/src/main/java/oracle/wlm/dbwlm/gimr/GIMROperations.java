/*
 * Request that a GIMRConnection reads to decide what one cycle does: fetch history for a time
 * range, write a SystemHistory, check for cleanup, and finish. Callers chain the builder methods.
 * Each one copies every field into a new object and sets only its own, so a built instance is
 * never changed by later steps and can seed several requests.
 */
package oracle.wlm.dbwlm.gimr;

import java.util.Date;

import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistory;

/**
 * The operations of one GIMR cycle, built step by step; every step returns a new object. A
 * capability that is not given is queried by the connection.
 */
public final class GIMROperations
{
  private final CycleId m_cycleId;
  private final GIMRCapability m_GIMRCap;
  private boolean m_fetch;
  private boolean m_write;
  private boolean m_cleanup;
  private boolean m_done;
  /**
   * Fetch range, both ends included; null until fetchHistMetrics is called.
   */
  private Date m_startTime;
  private Date m_endTime;
  /**
   * History to write; null until writeHistMetrics is called.
   */
  private SystemHistory m_systemHistory;

  public GIMROperations(CycleId cycleId)
  {
    this(cycleId, null);
  }

  public GIMROperations(CycleId cycleId, GIMRCapability cap)
  {
    m_cycleId = cycleId;
    m_GIMRCap = cap;
  }

  private GIMROperations copy()
  {
    // The copy shares the Dates and the SystemHistory rather than cloning them.
    GIMROperations o = new GIMROperations(m_cycleId, m_GIMRCap);
    o.m_fetch = m_fetch;
    o.m_write = m_write;
    o.m_cleanup = m_cleanup;
    o.m_done = m_done;
    o.m_startTime = m_startTime;
    o.m_endTime = m_endTime;
    o.m_systemHistory = m_systemHistory;
    return o;
  }

  /**
   * Fetches the metrics history between the two times, both included.
   */
  public GIMROperations fetchHistMetrics(Date start, Date end)
  {
    GIMROperations o = copy();
    o.m_fetch = true;
    o.m_startTime = start;
    // A second fetch call replaces the range of the first.
    o.m_endTime = end;
    return o;
  }

  public GIMROperations writeHistMetrics(SystemHistory history)
  {
    // Writes without the cleanup check.
    return writeHistMetrics(history, false);
  }

  /**
   * Writes the history; with cleanupCheck the database first cleans up when it needs to.
   */
  public GIMROperations writeHistMetrics(SystemHistory history, boolean cleanupCheck)
  {
    GIMROperations o = copy();
    o.m_write = true;
    // A later write resets this flag to its own argument, e.g. writeHistMetrics(h, true) then
    // writeHistMetrics(h2) leaves cleanup false.
    o.m_cleanup = cleanupCheck;
    o.m_systemHistory = history;
    return o;
  }

  public GIMROperations done()
  {
    GIMROperations o = copy();
    o.m_done = true;
    return o;
  }

  public boolean doFetchHistMetrics()
  {
    return m_fetch;
  }

  public boolean doWriteHistMetrics()
  {
    return m_write;
  }

  public boolean doCleanup()
  {
    // Returns the same flag as getCheckIfCleanupNeeded.
    return m_cleanup;
  }

  public boolean getCheckIfCleanupNeeded()
  {
    return m_cleanup;
  }

  public boolean gimrCapKnown()
  {
    // False when built with the one-argument constructor or a null capability.
    return m_GIMRCap != null;
  }

  public GIMRCapability getGIMRCap()
  {
    return m_GIMRCap;
  }

  public Date getStartTime()
  {
    return m_startTime;
  }

  public Date getEndTime()
  {
    return m_endTime;
  }

  public SystemHistory getSystemHistory()
  {
    return m_systemHistory;
  }

  @Override
  public String toString()
  {
    return "GIMROperations [cycleId = " + m_cycleId + ", fetch = " + m_fetch + " (" + m_startTime + " to "
        + m_endTime + "), write = " + m_write + ", cleanup = " + m_cleanup + ", capability = " + m_GIMRCap
        + ", done = " + m_done + "]";
  }
}
