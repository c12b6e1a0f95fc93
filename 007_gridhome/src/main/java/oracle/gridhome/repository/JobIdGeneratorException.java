package oracle.gridhome.repository;

/**
 * A job id generator is not valid.
 */
public class JobIdGeneratorException extends StoreException
{
  public JobIdGeneratorException(String idOrText, Object... args)
  {
    super(idOrText, args);
  }
}
