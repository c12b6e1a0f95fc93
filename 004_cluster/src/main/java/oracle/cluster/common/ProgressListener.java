package oracle.cluster.common;

/**
 * Address of a listener that receives the progress messages of a long operation: host, port and,
 * optionally, the id of the operation the messages belong to.
 */
public class ProgressListener
{
  private final String m_host;
  private final int m_port;
  private final String m_opUID;

  public ProgressListener(String host, int port, String opUID)
  {
    m_host = host;
    m_port = port;
    m_opUID = opUID;
  }

  public String getListenerHost()
  {
    return m_host;
  }

  public int getListenerPort()
  {
    return m_port;
  }

  public String getListenerOpUID()
  {
    return m_opUID;
  }
}
