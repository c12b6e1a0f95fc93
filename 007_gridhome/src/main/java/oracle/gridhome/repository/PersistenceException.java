package oracle.gridhome.repository;

/**
 * The persistence settings of the repository are missing.
 */
public class PersistenceException extends StoreException
{
  public PersistenceException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
