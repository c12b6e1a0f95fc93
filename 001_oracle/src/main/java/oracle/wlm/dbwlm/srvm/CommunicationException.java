package oracle.wlm.dbwlm.srvm;

/**
 * A cluster stack command failed; the exit status is kept.
 */
public class CommunicationException extends Exception
{
  private static final long serialVersionUID = 1L;
  private final int m_exitStatus;

  public CommunicationException(String message, int exitStatus)
  {
    super(message);
    m_exitStatus = exitStatus;
  }

  public int getExitStatus()
  {
    return m_exitStatus;
  }
}
