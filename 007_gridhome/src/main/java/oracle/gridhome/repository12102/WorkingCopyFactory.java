/*
 * fetchAllWorkingCopies hands WorkingCopy.class to Repository.fetchAll, which lists every entity
 * stored as "WorkingCopy" and casts each one. A failure of the store is rethrown as
 * RepositoryException with the same message.
 */
package oracle.gridhome.repository12102;

import java.util.List;

/**
 * Reads the working copies of the release 12.1.0.2 repository.
 */
public class WorkingCopyFactory
{
  private final Repository m_repos;

  private WorkingCopyFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static WorkingCopyFactory getInstance(Repository repos)
  {
    return new WorkingCopyFactory(repos);
  }

  public List<WorkingCopy> fetchAllWorkingCopies() throws RepositoryException, WorkingCopyException
  {
    return m_repos.fetchAll(WorkingCopy.class);
  }
}
