package oracle.gridhome.repository12102;

/**
 * A role of the release 12.1.0.2 repository is not valid.
 */
public class RoleException extends StoreException
{
  public RoleException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
