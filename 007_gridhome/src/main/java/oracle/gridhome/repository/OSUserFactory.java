/*
 * Builds, fetches and stores users by name through the repository given to getInstance. buildUser
 * never uses the repository, so only updateUser passes a user to it.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds, fetches and stores the users of a repository.
 */
public class OSUserFactory
{
  private final Repository m_repos;

  private OSUserFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static OSUserFactory getInstance(Repository repos) throws OSUserException
  {
    return new OSUserFactory(repos);
  }

  public OSUser buildUser(String name) throws OSUserException
  {
    return EntityImpl.create(OSUser.class, name);
  }

  public OSUser fetchUser(String name)
    throws EntityNotExistsException, OSUserException, RepositoryException
  {
    // Declares EntityNotExistsException for an unknown name. The cast throws ClassCastException if
    // the repository returns something other than an OSUser.
    return (OSUser) m_repos.fetch(OSUser.class, name);
  }

  public void updateUser(OSUser user) throws OSUserException, RepositoryException
  {
    m_repos.update(user);
  }
}
