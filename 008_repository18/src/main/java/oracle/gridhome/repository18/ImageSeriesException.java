package oracle.gridhome.repository18;

/**
 * An image series of the release 18 repository is not valid.
 */
public class ImageSeriesException extends StoreException
{
  public ImageSeriesException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
