package oracle.gridhome.repository18;

/**
 * An audit record of the release 18 repository is not valid.
 */
public class AuditException extends StoreException
{
  public AuditException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
