package oracle.gridhome.repository;

/**
 * A scheduled job is not valid.
 */
public class JobSchedulerException extends StoreException
{
  public JobSchedulerException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
