/*
 * Raised when the entity is not running; takes a message id with its arguments and an optional
 * cause, or only a cause.
 */
package oracle.cluster.util;

import oracle.cluster.common.CommonBaseException;

/**
 * The entity is not running.
 */
public class NotRunningException extends CommonBaseException
{
  public NotRunningException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public NotRunningException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public NotRunningException(Throwable cause)
  {
    super(cause);
  }
}
