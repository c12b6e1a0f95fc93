package oracle.gridhome.repository;

/**
 * A user is not valid.
 */
public class OSUserException extends StoreException
{
  public OSUserException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
