package oracle.gridhome.repository12102;

/**
 * An entity of the release 12.1.0.2 repository does not exist.
 */
public class EntityNotExistsException extends StoreException
{
  public EntityNotExistsException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
