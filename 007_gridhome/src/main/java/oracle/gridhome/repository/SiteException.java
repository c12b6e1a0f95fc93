package oracle.gridhome.repository;

/**
 * A site is not valid.
 */
public class SiteException extends StoreException
{
  public SiteException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
