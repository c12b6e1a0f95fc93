package oracle.gridhome.impl.operation;

/**
 * Failure of a provisioning operation. The message is the text of the failure, or the message of
 * the exception it wraps.
 */
public class OperationException extends Exception
{
  public OperationException(String msg)
  {
    super(msg);
  }

  public OperationException(Throwable cause)
  {
    super(cause.getMessage(), cause);
  }
}
