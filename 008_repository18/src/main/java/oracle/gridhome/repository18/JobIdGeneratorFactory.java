/*
 * Returns every stored JobIdGenerator as a new list; unlike most factories here, its fetch method
 * declares only RepositoryException, which wraps the store's own failure.
 */
package oracle.gridhome.repository18;

import java.util.List;

/**
 * Reads the job id generators of the release 18 repository.
 */
public class JobIdGeneratorFactory
{
  private final Repository m_repos;

  private JobIdGeneratorFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static JobIdGeneratorFactory getInstance(Repository repos)
  {
    return new JobIdGeneratorFactory(repos);
  }

  public List<JobIdGenerator> fetchAllJobIdGenerators() throws RepositoryException
  {
    return m_repos.fetchAll(JobIdGenerator.class);
  }
}
