package oracle.gridhome.repository;

/**
 * The status of a job is not valid.
 */
public class JobStatusException extends StoreException
{
  public JobStatusException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
