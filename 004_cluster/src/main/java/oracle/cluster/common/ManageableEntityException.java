package oracle.cluster.common;

/**
 * Base of the failures raised while managing an entity of the cluster stack or of a software home.
 */
public class ManageableEntityException extends CommonBaseException
{
  public ManageableEntityException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ManageableEntityException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ManageableEntityException(Throwable cause)
  {
    super(cause);
  }
}
