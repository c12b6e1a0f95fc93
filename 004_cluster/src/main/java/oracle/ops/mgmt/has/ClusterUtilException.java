/*
 * Exception for failed cluster queries. ClusterUtil.getClusterName throws it with
 * COMMAND_TOOL_FAIL when crsctl fails, or wraps a UtilException or CmdToolUtilException in it.
 */
package oracle.ops.mgmt.has;

import oracle.cluster.common.CommonBaseException;

/**
 * A cluster query failed.
 */
public class ClusterUtilException extends CommonBaseException
{
  public ClusterUtilException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ClusterUtilException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ClusterUtilException(Throwable cause)
  {
    super(cause);
  }
}
