package oracle.gridhome.repository;

/**
 * An audit record is not valid.
 */
public class AuditException extends StoreException
{
  public AuditException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
