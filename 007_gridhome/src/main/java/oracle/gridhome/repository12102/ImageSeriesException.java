package oracle.gridhome.repository12102;

/**
 * An image series of the release 12.1.0.2 repository is not valid.
 */
public class ImageSeriesException extends StoreException
{
  public ImageSeriesException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
