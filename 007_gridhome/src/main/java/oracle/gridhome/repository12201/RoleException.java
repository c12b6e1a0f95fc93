package oracle.gridhome.repository12201;

/**
 * A role of the release 12.2.0.1 repository is not valid.
 */
public class RoleException extends StoreException
{
  public RoleException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
