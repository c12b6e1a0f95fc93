package oracle.gridhome.repository18;

import java.util.List;

import oracle.gridhome.impl.repository18.AuditFactoryImpl;

/**
 * Reads the audit records of the release 18 repository.
 */
public interface AuditFactory
{
  public static AuditFactory getInstance(Repository repos)
  {
    return new AuditFactoryImpl(repos);
  }

  /**
   * Every record but the one that holds the limit (AuditFactoryImpl.LIMIT_OPERATION), in a list
   * the caller may change.
   */
  public List<Audit> fetchAll() throws AuditException, RepositoryException;

  /**
   * The records of the operation.
   */
  public List<Audit> fetchByOperation(String operation) throws AuditException, RepositoryException;
}
