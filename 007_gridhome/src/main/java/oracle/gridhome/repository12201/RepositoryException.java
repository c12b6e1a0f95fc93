package oracle.gridhome.repository12201;

/**
 * The release 12.2.0.1 repository could not be read.
 */
public class RepositoryException extends StoreException
{
  public RepositoryException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
