package oracle.cluster.wlm.container.mbean;

/**
 * The JMX domains of the WLM MBeans.
 */
public enum WLMConstants
{
  DBWLMMBEANSDOMAINNAME("oracle.wlm.dbwlm"),
  MPA_MBEANS_DOMAIN_NAME("oracle.wlm.mpa");

  private final String m_value;

  WLMConstants(String value)
  {
    m_value = value;
  }

  public String value()
  {
    return m_value;
  }
}
