package oracle.cluster.util;

import java.util.ArrayList;
import java.util.List;

import oracle.cluster.common.ManageableEntityException;

/**
 * Collects the outcomes of the steps of an operation that runs several steps (for example one per
 * node) and goes on after a failure. An entry added as information does not count as a failure;
 * getOperationIdentifier() lists the failed steps only, so an empty list means nothing failed.
 */
public class CompositeOperationException extends ManageableEntityException
{
  private final List<Exception> m_failures = new ArrayList<>();

  public CompositeOperationException()
  {
    super((Throwable) null);
  }

  public void addException(Exception e, boolean isInfo)
  {
    if (!isInfo)
      m_failures.add(e);
  }

  /**
   * The messages of the failed steps, in the order they were added.
   */
  public List<String> getOperationIdentifier()
  {
    List<String> ids = new ArrayList<>();
    for (Exception e : m_failures)
      ids.add(e.getMessage());
    return ids;
  }

  @Override
  public String getMessage()
  {
    return String.join(System.lineSeparator(), getOperationIdentifier());
  }
}
