package oracle.gridhome.repository18;

/**
 * An access control entry of the release 18 repository is not valid.
 */
public class ACEException extends StoreException
{
  public ACEException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
