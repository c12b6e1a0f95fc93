package oracle.gridhome.repository;

/**
 * A working copy is not valid.
 */
public class WorkingCopyException extends StoreException
{
  public WorkingCopyException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
