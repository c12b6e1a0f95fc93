package oracle.gridhome.repository12201;

/**
 * An image type of the release 12.2.0.1 repository is not valid.
 */
public class ImageTypeException extends StoreException
{
  public ImageTypeException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
