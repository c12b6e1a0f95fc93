package oracle.gridhome.repository18;

/**
 * A site of the release 18 repository is not valid.
 */
public class SiteException extends StoreException
{
  public SiteException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
