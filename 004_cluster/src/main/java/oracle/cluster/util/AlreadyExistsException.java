/*
 * Raised when something to be created is already there; made from a message id and its arguments,
 * optionally with a cause, or from a cause alone.
 */
package oracle.cluster.util;

import oracle.cluster.common.SoftwareModuleException;

/**
 * The entity to be created already exists.
 */
public class AlreadyExistsException extends SoftwareModuleException
{
  public AlreadyExistsException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public AlreadyExistsException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public AlreadyExistsException(Throwable cause)
  {
    super(cause);
  }
}
