package oracle.cluster.remote;

import oracle.cluster.common.SoftwareModuleException;

/**
 * A command could not be run on a node.
 */
public class ExecException extends SoftwareModuleException
{
  public ExecException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ExecException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ExecException(Throwable cause)
  {
    super(cause);
  }
}
