/*
 * Stand-in for the cluster wallet library's exception (see CLSW).
 */
package oracle.cluster.wallet;

public class CLSWException extends Exception
{
  private static final long serialVersionUID = 1L;
  private final int m_code;

  public CLSWException(int code, String message)
  {
    super(message);
    m_code = code;
  }

  public int getCode()
  {
    return m_code;
  }
}
