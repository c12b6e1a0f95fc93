package oracle.gridhome.repository12102;

/**
 * A site of the release 12.1.0.2 repository is not valid.
 */
public class SiteException extends StoreException
{
  public SiteException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
