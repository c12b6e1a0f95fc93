package oracle.cluster.install;

import oracle.cluster.common.ManageableEntityException;

/**
 * A setting of the installed software could not be read.
 */
public class InstallException extends ManageableEntityException
{
  public InstallException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public InstallException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public InstallException(Throwable cause)
  {
    super(cause);
  }
}
