/*
 * Builds job records under their job id and passes them to the repository given to getInstance.
 * buildJob never uses the repository, so a job reaches it only through updateJob.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds and stores the jobs of a repository.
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

  public JobScheduler buildJob(int jobId) throws JobSchedulerException
  {
    // Job 42 gets the id "42".
    return EntityImpl.create(JobScheduler.class, Integer.toString(jobId));
  }

  public void updateJob(JobScheduler job) throws JobSchedulerException, RepositoryException
  {
    m_repos.update(job);
  }
}
