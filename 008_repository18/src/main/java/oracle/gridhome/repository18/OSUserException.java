package oracle.gridhome.repository18;

/**
 * A user of the release 18 repository is not valid.
 */
public class OSUserException extends StoreException
{
  public OSUserException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
