package oracle.ops.mgmt.nativesystem;

/**
 * The output lines of an operation and, when it failed, the exception that tells why.
 */
public class NativeResult
{
  private final String[] m_resultString;
  private final Exception m_exception;

  public NativeResult(String[] resultString, Exception exception)
  {
    m_resultString = resultString;
    m_exception = exception;
  }

  public String[] getResultString()
  {
    return m_resultString;
  }

  public Exception getException()
  {
    return m_exception;
  }
}
