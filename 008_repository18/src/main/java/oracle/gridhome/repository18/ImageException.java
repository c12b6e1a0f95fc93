package oracle.gridhome.repository18;

/**
 * An image of the release 18 repository is not valid.
 */
public class ImageException extends StoreException
{
  public ImageException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
