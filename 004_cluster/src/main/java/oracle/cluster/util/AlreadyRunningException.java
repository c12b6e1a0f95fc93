/*
 * Raised when a start finds the entity already running; takes a message id with arguments, plus a
 * cause if there is one, or just a cause.
 */
package oracle.cluster.util;

import oracle.cluster.common.CommonBaseException;

/**
 * The entity to be started is already running.
 */
public class AlreadyRunningException extends CommonBaseException
{
  public AlreadyRunningException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public AlreadyRunningException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public AlreadyRunningException(Throwable cause)
  {
    super(cause);
  }
}
