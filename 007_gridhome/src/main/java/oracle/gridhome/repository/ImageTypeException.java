package oracle.gridhome.repository;

/**
 * An image type is not valid.
 */
public class ImageTypeException extends StoreException
{
  public ImageTypeException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
