package oracle.gridhome.repository;

/**
 * An image series is not valid.
 */
public class ImageSeriesException extends StoreException
{
  public ImageSeriesException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
