/*
 * Returns all stored JobScheduler entities in a new list; the private constructor leaves
 * getInstance as the only way to get a factory over a Repository.
 */
package oracle.gridhome.repository18;

import java.util.List;

/**
 * Reads the jobs of the release 18 repository.
 */
public class JobSchedulerFactory
{
  private final Repository m_repos;

  private JobSchedulerFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static JobSchedulerFactory getInstance(Repository repos)
  {
    return new JobSchedulerFactory(repos);
  }

  public List<JobScheduler> fetchAllJobsScheduled() throws RepositoryException
  {
    return m_repos.fetchAll(JobScheduler.class);
  }
}
