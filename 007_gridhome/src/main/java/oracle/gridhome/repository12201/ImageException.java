package oracle.gridhome.repository12201;

/**
 * An image of the release 12.2.0.1 repository is not valid.
 */
public class ImageException extends StoreException
{
  public ImageException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
