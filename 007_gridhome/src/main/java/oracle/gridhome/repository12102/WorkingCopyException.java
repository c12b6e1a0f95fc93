package oracle.gridhome.repository12102;

/**
 * A working copy of the release 12.1.0.2 repository is not valid.
 */
public class WorkingCopyException extends StoreException
{
  public WorkingCopyException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
