package oracle.cluster.database;

/**
 * Optional settings of a service stop; a null setting is left to the tool's default.
 */
public class ServiceStopArgs
{
  private final Boolean m_disconnect;
  private final Boolean m_noreplay;
  private final Integer m_drainTimeout;

  public ServiceStopArgs(Boolean disconnect, Boolean noreplay, Integer drainTimeout)
  {
    m_disconnect = disconnect;
    m_noreplay = noreplay;
    m_drainTimeout = drainTimeout;
  }

  public Boolean getDisconnectOpt()
  {
    return m_disconnect;
  }

  public Boolean getNoreplay()
  {
    return m_noreplay;
  }

  public Integer getDrainTimeout()
  {
    return m_drainTimeout;
  }
}
