package oracle.ops.mgmt.has;

import oracle.cluster.common.CommonBaseException;

/**
 * A host query, such as the local host name or the CRS home, failed.
 */
public class UtilException extends CommonBaseException
{
  public UtilException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public UtilException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public UtilException(Throwable cause)
  {
    super(cause);
  }
}
