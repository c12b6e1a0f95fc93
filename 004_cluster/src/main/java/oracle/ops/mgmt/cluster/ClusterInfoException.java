/*
 * Exception for failed cluster information queries. ClusterInfo.getLocalNodeName wraps a
 * UtilException in it, and all three constructors pass straight to CommonBaseException.
 */
package oracle.ops.mgmt.cluster;

import oracle.cluster.common.CommonBaseException;

/**
 * Information about the cluster could not be read.
 */
public class ClusterInfoException extends CommonBaseException
{
  public ClusterInfoException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ClusterInfoException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ClusterInfoException(Throwable cause)
  {
    super(cause);
  }
}
