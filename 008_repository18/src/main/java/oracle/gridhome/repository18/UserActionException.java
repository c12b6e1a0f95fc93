package oracle.gridhome.repository18;

/**
 * A user action of the release 18 repository is not valid.
 */
public class UserActionException extends StoreException
{
  public UserActionException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
