/*
 * fetchAllUsers hands OSUser.class to Repository.fetchAll, which reads every entity stored as
 * "OSUser" and casts each one into a new list. Failures of the store are rethrown as
 * RepositoryException.
 */
package oracle.gridhome.repository12201;

import java.util.List;

/**
 * Reads the users of the release 12.2.0.1 repository.
 */
public class OSUserFactory
{
  private final Repository m_repos;

  private OSUserFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static OSUserFactory getInstance(Repository repos)
  {
    return new OSUserFactory(repos);
  }

  public List<OSUser> fetchAllUsers() throws OSUserException, RepositoryException
  {
    return m_repos.fetchAll(OSUser.class);
  }
}
