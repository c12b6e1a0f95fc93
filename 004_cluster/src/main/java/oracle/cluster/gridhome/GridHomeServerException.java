/*
 * GridHomeServer wraps srvctl tool failures of its config, status and start calls in it, except a
 * start that finds the server already running.
 */
package oracle.cluster.gridhome;

import oracle.cluster.common.CommonBaseException;

/**
 * A failure of the provisioning server.
 */
public class GridHomeServerException extends CommonBaseException
{
  public GridHomeServerException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public GridHomeServerException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public GridHomeServerException(Throwable cause)
  {
    super(cause);
  }
}
