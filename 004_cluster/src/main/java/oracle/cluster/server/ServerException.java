/*
 * Failure about a server (node), built from a message id with its arguments, with or without a
 * cause, or from a cause alone.
 */
package oracle.cluster.server;

import oracle.cluster.common.CommonBaseException;

/**
 * A server (node) could not be queried.
 */
public class ServerException extends CommonBaseException
{
  public ServerException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ServerException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ServerException(Throwable cause)
  {
    super(cause);
  }
}
