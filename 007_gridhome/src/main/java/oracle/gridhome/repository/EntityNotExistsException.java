package oracle.gridhome.repository;

/**
 * No entity of that kind and id is stored.
 */
public class EntityNotExistsException extends StoreException
{
  public EntityNotExistsException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
