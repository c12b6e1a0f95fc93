package oracle.gridhome.repository12102;

/**
 * An access control entry of the release 12.1.0.2 repository is not valid.
 */
public class ACEException extends StoreException
{
  public ACEException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
