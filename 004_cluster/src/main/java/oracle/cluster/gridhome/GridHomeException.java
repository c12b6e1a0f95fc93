/*
 * Reports bad provisioning preferences; RHPPref.getInstance raises it with the offending value
 * when oracle.rhp.mode names no RHPMode constant.
 */
package oracle.cluster.gridhome;

import oracle.cluster.common.ManageableEntityException;

/**
 * A failure of the provisioning preferences or options.
 */
public class GridHomeException extends ManageableEntityException
{
  public GridHomeException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public GridHomeException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public GridHomeException(Throwable cause)
  {
    super(cause);
  }
}
