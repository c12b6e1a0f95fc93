/*
 * Failure of an authentication plug-in step; RhpAuthCommandFactory throws it with the plug-in name
 * and the node when scp to that node fails.
 */
package oracle.cluster.remote;

import oracle.cluster.common.ManageableEntityException;

/**
 * An authentication plug-in failed to reach a node.
 */
public class RhpAuthPluginException extends ManageableEntityException
{
  public RhpAuthPluginException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public RhpAuthPluginException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public RhpAuthPluginException(Throwable cause)
  {
    super(cause);
  }
}
