package oracle.gridhome.repository12102;

/**
 * An image of the release 12.1.0.2 repository is not valid.
 */
public class ImageException extends StoreException
{
  public ImageException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
