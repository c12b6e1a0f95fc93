package oracle.ops.mgmt.nodeapps;

import oracle.cluster.common.CommonBaseException;

/**
 * A node application could not be queried or configured.
 */
public class NodeException extends CommonBaseException
{
  public NodeException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public NodeException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public NodeException(Throwable cause)
  {
    super(cause);
  }
}
