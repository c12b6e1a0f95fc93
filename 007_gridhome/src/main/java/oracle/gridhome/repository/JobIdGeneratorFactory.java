/*
 * Builds job id generators keyed by a number and passes them to the repository given to
 * getInstance.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds and stores the job id generators of a repository.
 */
public class JobIdGeneratorFactory
{
  private final Repository m_repos;

  private JobIdGeneratorFactory(Repository repos)
  {
    m_repos = repos;
  }

  /**
   * Unlike most factories here, getInstance declares no exception, and each call makes a new
   * factory.
   */
  public static JobIdGeneratorFactory getInstance(Repository repos)
  {
    return new JobIdGeneratorFactory(repos);
  }

  public JobIdGenerator buildJobIdGenerator(int id) throws JobIdGeneratorException
  {
    // The int id becomes its decimal string, e.g. 7 gives "7" and -7 gives "-7".
    return EntityImpl.create(JobIdGenerator.class, Integer.toString(id));
  }

  public void updateJobIdGenerator(JobIdGenerator generator)
    throws JobIdGeneratorException, RepositoryException
  {
    m_repos.update(generator);
  }
}
