package oracle.cluster.common;

/**
 * A failure of a software module: a factory, a command wrapper or its arguments.
 */
public class SoftwareModuleException extends ManageableEntityException
{
  public SoftwareModuleException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public SoftwareModuleException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public SoftwareModuleException(Throwable cause)
  {
    super(cause);
  }
}
