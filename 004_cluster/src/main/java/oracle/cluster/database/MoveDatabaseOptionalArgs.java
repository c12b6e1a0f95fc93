/*
 * Holds the optional settings of a database move in final fields, set once by the constructor and
 * read back through getters; nothing here checks or fills in defaults.
 */
package oracle.cluster.database;

import oracle.cluster.common.ProgressListener;

/**
 * Optional settings of a database move; a null setting is left to the tool's default.
 */
public class MoveDatabaseOptionalArgs
{
  private final StopOptions m_stopOption;
  /**
   * These options are boxed Booleans rather than booleans, so null can mean the caller gave no
   * setting, which differs from an explicit false.
   */
  private final Boolean m_disconnect;
  private final Boolean m_noreplay;
  private final Boolean m_nonrolling;
  private final ProgressListener m_listener;

  public MoveDatabaseOptionalArgs(StopOptions stopOption, Boolean disconnect, Boolean noreplay,
                                  Boolean nonrolling, ProgressListener listener)
  {
    m_stopOption = stopOption;
    m_disconnect = disconnect;
    m_noreplay = noreplay;
    m_nonrolling = nonrolling;
    m_listener = listener;
  }

  public StopOptions getStopOption()
  {
    return m_stopOption;
  }

  public Boolean getDisconnectOption()
  {
    return m_disconnect;
  }

  public Boolean getNoreplayOption()
  {
    return m_noreplay;
  }

  public Boolean getNonrollingOption()
  {
    return m_nonrolling;
  }

  public ProgressListener getProgressListener()
  {
    return m_listener;
  }
}
