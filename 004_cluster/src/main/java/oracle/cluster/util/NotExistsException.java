/*
 * Raised when a looked-up entity is absent; built from a message id and its arguments, optionally
 * with a cause, or from a cause only.
 */
package oracle.cluster.util;

import oracle.cluster.common.ManageableEntityException;

/**
 * The requested entity does not exist.
 */
public class NotExistsException extends ManageableEntityException
{
  public NotExistsException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public NotExistsException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public NotExistsException(Throwable cause)
  {
    super(cause);
  }
}
