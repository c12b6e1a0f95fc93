/*
 * Signals a failed provisioning action as a CommonBaseException, made from a message id and its
 * arguments, with or without a cause, or from a cause alone.
 */
package oracle.cluster.gridhome.apis.actions;

import oracle.cluster.common.CommonBaseException;

/**
 * A provisioning action failed.
 */
public class RHPActionException extends CommonBaseException
{
  public RHPActionException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public RHPActionException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public RHPActionException(Throwable cause)
  {
    super(cause);
  }
}
