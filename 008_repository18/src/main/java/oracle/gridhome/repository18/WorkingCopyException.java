package oracle.gridhome.repository18;

/**
 * A working copy of the release 18 repository is not valid.
 */
public class WorkingCopyException extends StoreException
{
  public WorkingCopyException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
