package oracle.gridhome.repository;

/**
 * An access control entry or one of its privileges is not valid.
 */
public class ACEException extends StoreException
{
  public ACEException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
