/*
 * Immutable bundle of one system's class metrics for the interval from startTime to endTime,
 * together with a map of server pool display names.
 */
package oracle.wlm.dbwlm.dbruntime;

import java.util.Date;
import java.util.Map;

/**
 * The metrics of one system over one interval, with the display names of its server pools.
 */
public class WLMInternalMetrics
{
  private final String m_systemName;
  private final Date m_startTime;
  private final Date m_endTime;
  private final WLMPartialMetrics m_metrics;
  /**
   * Stored and returned as given, so callers share the map.
   */
  private final Map<String, String> m_spDisplayNames;

  public WLMInternalMetrics(String systemName, Date startTime, Date endTime, WLMPartialMetrics metrics,
      Map<String, String> spDisplayNames)
  {
    m_systemName = systemName;
    m_startTime = startTime;
    m_endTime = endTime;
    m_metrics = metrics;
    m_spDisplayNames = spDisplayNames;
  }

  public String getSystemName()
  {
    return m_systemName;
  }

  public Date getStartTime()
  {
    return m_startTime;
  }

  public Date getEndTime()
  {
    return m_endTime;
  }

  public WLMPartialMetrics getMetrics()
  {
    return m_metrics;
  }

  public Map<String, String> getSpDisplayNames()
  {
    return m_spDisplayNames;
  }

  @Override
  public String toString()
  {
    // Times print as Instants, and a null start or end throws NullPointerException here.
    return "WLMInternalMetrics [system = " + m_systemName + ", " + m_startTime.toInstant() + " to "
        + m_endTime.toInstant() + ", " + m_metrics + ", pool names = " + m_spDisplayNames + "]";
  }
}
