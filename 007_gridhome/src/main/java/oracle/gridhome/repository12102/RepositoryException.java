package oracle.gridhome.repository12102;

/**
 * The release 12.1.0.2 repository could not be read.
 */
public class RepositoryException extends StoreException
{
  public RepositoryException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
