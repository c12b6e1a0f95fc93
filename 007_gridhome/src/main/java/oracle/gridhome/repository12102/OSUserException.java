package oracle.gridhome.repository12102;

/**
 * A user of the release 12.1.0.2 repository is not valid.
 */
public class OSUserException extends StoreException
{
  public OSUserException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
