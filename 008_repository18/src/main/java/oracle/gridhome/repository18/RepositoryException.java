package oracle.gridhome.repository18;

/**
 * The release 18 repository could not be read.
 */
public class RepositoryException extends StoreException
{
  public RepositoryException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
