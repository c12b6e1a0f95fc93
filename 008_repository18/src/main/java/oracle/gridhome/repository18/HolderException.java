package oracle.gridhome.repository18;

/**
 * A holder of the release 18 repository is not valid.
 */
public class HolderException extends StoreException
{
  public HolderException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
