package oracle.gridhome.repository12201;

/**
 * A user of the release 12.2.0.1 repository is not valid.
 */
public class OSUserException extends StoreException
{
  public OSUserException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
