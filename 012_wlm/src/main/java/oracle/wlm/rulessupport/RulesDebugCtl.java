package oracle.wlm.rulessupport;

import java.util.Map;

/**
 * The rules debugging switches of an instance's configuration.
 */
public class RulesDebugCtl
{
  public static final String LOG_INPUT_FACTS_KEY = "oracle.wlm.rules.debug.log_input_facts";

  private final boolean m_logInputFacts;

  public RulesDebugCtl(Map<String, String> config)
  {
    m_logInputFacts = Boolean.parseBoolean(config.get(LOG_INPUT_FACTS_KEY));
  }

  /**
   * True when the facts given to each rules cycle are written to the log.
   */
  public boolean logInputFacts()
  {
    return m_logInputFacts;
  }
}
