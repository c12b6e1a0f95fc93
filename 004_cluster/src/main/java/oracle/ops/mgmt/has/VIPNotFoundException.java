package oracle.ops.mgmt.has;

import oracle.cluster.common.CommonBaseException;

/**
 * No virtual IP address was found for a name.
 */
public class VIPNotFoundException extends CommonBaseException
{
  public VIPNotFoundException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public VIPNotFoundException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public VIPNotFoundException(Throwable cause)
  {
    super(cause);
  }
}
