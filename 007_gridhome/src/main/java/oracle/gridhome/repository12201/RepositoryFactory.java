/*
 * Opens the current repository of the named persistence unit with the given properties and wraps
 * its store in this package's Repository. That class's constructor is package-private, so this
 * factory is how other packages get one.
 */
package oracle.gridhome.repository12201;

import java.util.Properties;

import oracle.gridhome.repository.RepositoryFactoryException;

/**
 * Opens the release 12.2.0.1 repository of a persistence unit.
 */
public class RepositoryFactory
{
  private final Repository m_repos;

  private RepositoryFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static RepositoryFactory getInstance(String puName, Properties props)
    throws RepositoryFactoryException
  {
    return new RepositoryFactory(new Repository(
      oracle.gridhome.repository.RepositoryFactory.getInstance(puName, props).getRepository()));
  }

  /**
   * Returns the same wrapper on every call.
   */
  public Repository getRepository()
  {
    return m_repos;
  }
}
