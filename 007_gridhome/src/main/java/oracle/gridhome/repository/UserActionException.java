package oracle.gridhome.repository;

/**
 * A user action is not valid.
 */
public class UserActionException extends StoreException
{
  public UserActionException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
