package oracle.gridhome.repository;

/**
 * The repository store failed, or an operation on the repository as a whole did.
 */
public class RepositoryException extends StoreException
{
  public RepositoryException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }

  public RepositoryException(Throwable cause, String idOrText, Object... args)
  {
    super(cause, idOrText, args);
  }
}
