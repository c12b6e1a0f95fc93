package oracle.gridhome.repository;

/**
 * A holder of access control entries is not valid.
 */
public class HolderException extends StoreException
{
  public HolderException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
