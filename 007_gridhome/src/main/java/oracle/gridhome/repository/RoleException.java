package oracle.gridhome.repository;

/**
 * A role is not valid.
 */
public class RoleException extends StoreException
{
  public RoleException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
