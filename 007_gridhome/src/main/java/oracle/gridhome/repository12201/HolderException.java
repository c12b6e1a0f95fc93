package oracle.gridhome.repository12201;

/**
 * A holder of the release 12.2.0.1 repository is not valid.
 */
public class HolderException extends StoreException
{
  public HolderException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
