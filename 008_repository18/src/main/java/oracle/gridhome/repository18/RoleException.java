package oracle.gridhome.repository18;

/**
 * A role of the release 18 repository is not valid.
 */
public class RoleException extends StoreException
{
  public RoleException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
