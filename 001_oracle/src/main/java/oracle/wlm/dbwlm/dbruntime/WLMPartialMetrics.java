package oracle.wlm.dbwlm.dbruntime;

import java.util.List;

/**
 * The performance class metrics of one system in one interval.
 */
public class WLMPartialMetrics
{
  private final List<PCMetrics> m_pcMetrics;

  public WLMPartialMetrics(List<PCMetrics> pcMetrics)
  {
    m_pcMetrics = pcMetrics;
  }

  public List<PCMetrics> getPCMetrics()
  {
    return m_pcMetrics;
  }

  @Override
  public String toString()
  {
    return "WLMPartialMetrics " + m_pcMetrics;
  }
}
