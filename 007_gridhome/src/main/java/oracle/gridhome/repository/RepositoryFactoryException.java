package oracle.gridhome.repository;

/**
 * The repository could not be opened with the given persistence properties.
 */
public class RepositoryFactoryException extends StoreException
{
  public RepositoryFactoryException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }

  public RepositoryFactoryException(Throwable cause, String idOrText, Object... args)
  {
    super(cause, idOrText, args);
  }
}
