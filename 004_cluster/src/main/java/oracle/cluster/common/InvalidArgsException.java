package oracle.cluster.common;

/**
 * An argument passed to a cluster API is missing or not valid.
 */
public class InvalidArgsException extends SoftwareModuleException
{
  public InvalidArgsException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public InvalidArgsException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public InvalidArgsException(Throwable cause)
  {
    super(cause);
  }
}
