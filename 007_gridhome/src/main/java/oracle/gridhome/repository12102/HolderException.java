package oracle.gridhome.repository12102;

/**
 * A holder of the release 12.1.0.2 repository is not valid.
 */
public class HolderException extends StoreException
{
  public HolderException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
