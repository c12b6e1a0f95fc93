package oracle.gridhome.repository18;

/**
 * An image type of the release 18 repository is not valid.
 */
public class ImageTypeException extends StoreException
{
  public ImageTypeException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
