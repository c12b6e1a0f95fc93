/*
 * Carries a relocation failure as a CommonBaseException, built from a message id and its
 * arguments, with or without a cause, or from a cause alone.
 */
package oracle.cluster.crs;

import oracle.cluster.common.CommonBaseException;

/**
 * A resource could not be relocated.
 */
public class RelocateException extends CommonBaseException
{
  public RelocateException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public RelocateException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public RelocateException(Throwable cause)
  {
    super(cause);
  }
}
