package oracle.gridhome.repository12201;

/**
 * An access control entry of the release 12.2.0.1 repository is not valid.
 */
public class ACEException extends StoreException
{
  public ACEException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
