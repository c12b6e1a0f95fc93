package oracle.gridhome.repository12102;

/**
 * Base of the checked exceptions of the release 12.1.0.2 repository, which is read from its own
 * schema of the same store as the current one.
 */
public class StoreException extends oracle.gridhome.repository.StoreException
{
  public StoreException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
