package oracle.gridhome.repository12201;

/**
 * An image series of the release 12.2.0.1 repository is not valid.
 */
public class ImageSeriesException extends StoreException
{
  public ImageSeriesException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
