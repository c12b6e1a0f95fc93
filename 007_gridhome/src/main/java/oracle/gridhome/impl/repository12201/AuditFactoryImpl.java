package oracle.gridhome.impl.repository12201;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import oracle.gridhome.repository12201.Audit;
import oracle.gridhome.repository12201.AuditException;
import oracle.gridhome.repository12201.AuditFactory;
import oracle.gridhome.repository12201.Repository;
import oracle.gridhome.repository12201.RepositoryException;

/**
 * The audit records of the release 12.2.0.1 repository, stored as AuditImpl.
 */
public class AuditFactoryImpl implements AuditFactory
{
  /** The operation of the record that holds the limit of the audit records */
  public static final String LIMIT_OPERATION = "LIMIT";

  private final Repository m_repos;

  public AuditFactoryImpl(Repository repos)
  {
    m_repos = repos;
  }

  @Override
  public List<Audit> fetchAll() throws AuditException, RepositoryException
  {
    // A record with a null operation passes this test, because LIMIT_OPERATION.equals(null) is
    // false.
    return fetch(op -> !LIMIT_OPERATION.equals(op));
  }

  @Override
  public List<Audit> fetchByOperation(String operation) throws AuditException, RepositoryException
  {
    // A null argument throws NullPointerException when the method reference is bound, and a record
    // with a null operation never matches.
    return fetch(operation::equals);
  }

  private List<Audit> fetch(Predicate<String> operation) throws RepositoryException
  {
    List<Audit> audits = new ArrayList<>();
    for (AuditImpl audit : m_repos.fetchAll(AuditImpl.class))
    {
      if (operation.test(audit.getOperation()))
        audits.add(audit);
    }
    return audits;
  }
}
