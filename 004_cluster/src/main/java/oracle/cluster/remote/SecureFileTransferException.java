/*
 * Failure of a SecureFileTransfer step; it carries the step name (scp or chmod), the node, and the
 * command's exception as its cause.
 */
package oracle.cluster.remote;

import oracle.cluster.common.ManageableEntityException;

/**
 * A file could not be transferred to a node.
 */
public class SecureFileTransferException extends ManageableEntityException
{
  public SecureFileTransferException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public SecureFileTransferException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public SecureFileTransferException(Throwable cause)
  {
    super(cause);
  }
}
