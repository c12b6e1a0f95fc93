package oracle.cluster.common;

/**
 * The cluster, or a property of it such as its name, could not be read.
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
