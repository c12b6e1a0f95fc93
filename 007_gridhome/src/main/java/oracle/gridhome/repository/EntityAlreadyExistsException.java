package oracle.gridhome.repository;

/**
 * An entity of that kind and id is stored already.
 */
public class EntityAlreadyExistsException extends StoreException
{
  public EntityAlreadyExistsException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
