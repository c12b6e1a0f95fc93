/*
 * Carries network resource failures as a CommonBaseException, keyed by a message id plus
 * arguments, optionally chained to a cause, or made from a cause alone.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.CommonBaseException;

/**
 * A network resource could not be configured.
 */
public class NetworkException extends CommonBaseException
{
  public NetworkException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public NetworkException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public NetworkException(Throwable cause)
  {
    super(cause);
  }
}
