package oracle.gridhome.repository12201;

/**
 * An audit record of the release 12.2.0.1 repository is not valid.
 */
public class AuditException extends StoreException
{
  public AuditException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
