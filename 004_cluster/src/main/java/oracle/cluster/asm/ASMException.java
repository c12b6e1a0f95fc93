/*
 * Storage manager failure: the message comes from a message id with its arguments (optionally with
 * a cause), or only from the wrapped cause.
 */
package oracle.cluster.asm;

import oracle.cluster.common.CommonBaseException;

/**
 * A failure of the storage manager.
 */
public class ASMException extends CommonBaseException
{
  public ASMException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ASMException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ASMException(Throwable cause)
  {
    super(cause);
  }
}
