/*
 * Creates working copies through EntityImpl.create with the name as id and saves them through the
 * shared Repository; unlike the other factories, getInstance declares no exception.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds and stores the working copies of a repository.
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

  public WorkingCopy buildWorkingCopy(String name) throws WorkingCopyException
  {
    return EntityImpl.create(WorkingCopy.class, name);
  }

  /**
   * Merges on kind and id, so a new working copy is inserted and an existing one is replaced.
   */
  public void updateWorkingCopy(WorkingCopy workingCopy)
    throws RepositoryException, WorkingCopyException
  {
    m_repos.update(workingCopy);
  }
}
