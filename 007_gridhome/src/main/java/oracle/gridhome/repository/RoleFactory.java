/*
 * Wraps one Repository: buildRole makes an unsaved role whose id is the name, and storeRole,
 * updateRole and fetchRole map to the repository's insert, merge and lookup by kind and id.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds, fetches and stores the roles of a repository.
 */
public class RoleFactory
{
  private final Repository m_repos;

  private RoleFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static RoleFactory getInstance(Repository repos) throws RoleException
  {
    return new RoleFactory(repos);
  }

  public Role buildRole(String name) throws RoleException
  {
    return EntityImpl.create(Role.class, name);
  }

  public Role fetchRole(String name)
    throws EntityNotExistsException, RepositoryException, RoleException
  {
    // Looks up kind "Role" with that name; the cast throws ClassCastException if the stored TYPE
    // column names a class that is not a Role.
    return (Role) m_repos.fetch(Role.class, name);
  }

  public void storeRole(Role role) throws EntityAlreadyExistsException, RepositoryException
  {
    m_repos.store(role);
  }

  public void updateRole(Role role) throws RepositoryException, RoleException
  {
    m_repos.update(role);
  }
}
