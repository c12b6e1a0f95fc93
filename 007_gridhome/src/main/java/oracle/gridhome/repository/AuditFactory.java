/*
 * Makes audit records and passes them to the repository given to getInstance. buildAudit creates
 * an AuditImpl directly with the given id and never uses the repository.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.AuditImpl;

/**
 * Builds and stores the audit records of a repository.
 */
public class AuditFactory
{
  private final Repository m_repos;

  private AuditFactory(Repository repos)
  {
    m_repos = repos;
  }

  /**
   * Each call returns a new factory; none is cached.
   */
  public static AuditFactory getInstance(Repository repos) throws AuditException
  {
    return new AuditFactory(repos);
  }

  public Audit buildAudit(String id) throws AuditException
  {
    return new AuditImpl(id);
  }

  public void update(Audit audit) throws AuditException, RepositoryException
  {
    m_repos.update(audit);
  }
}
