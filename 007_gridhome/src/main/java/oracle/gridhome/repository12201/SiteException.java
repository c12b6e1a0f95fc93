package oracle.gridhome.repository12201;

/**
 * A site of the release 12.2.0.1 repository is not valid.
 */
public class SiteException extends StoreException
{
  public SiteException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
