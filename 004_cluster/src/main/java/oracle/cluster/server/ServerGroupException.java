package oracle.cluster.server;

import oracle.cluster.common.CommonBaseException;

/**
 * A server group could not be queried or configured.
 */
public class ServerGroupException extends CommonBaseException
{
  public ServerGroupException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ServerGroupException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ServerGroupException(Throwable cause)
  {
    super(cause);
  }
}
