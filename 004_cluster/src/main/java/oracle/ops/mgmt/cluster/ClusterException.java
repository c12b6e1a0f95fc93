package oracle.ops.mgmt.cluster;

import oracle.cluster.common.CommonBaseException;

/**
 * A command or file operation on a cluster node failed.
 */
public class ClusterException extends CommonBaseException
{
  public ClusterException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ClusterException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ClusterException(Throwable cause)
  {
    super(cause);
  }
}
