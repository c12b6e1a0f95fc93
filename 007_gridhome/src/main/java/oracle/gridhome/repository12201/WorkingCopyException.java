package oracle.gridhome.repository12201;

/**
 * A working copy of the release 12.2.0.1 repository is not valid.
 */
public class WorkingCopyException extends StoreException
{
  public WorkingCopyException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
