package oracle.gridhome.repository;

/**
 * An image is not valid.
 */
public class ImageException extends StoreException
{
  public ImageException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
