package oracle.gridhome.repository12201;

/**
 * A user action of the release 12.2.0.1 repository is not valid.
 */
public class UserActionException extends StoreException
{
  public UserActionException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
