/*
 * fetchAllRoles hands Role.class to Repository.fetchAll, which reads the entities stored as
 * "Role", casts each one and returns them in a new list.
 */
package oracle.gridhome.repository12201;

import java.util.List;

/**
 * Reads the roles of the release 12.2.0.1 repository.
 */
public class RoleFactory
{
  private final Repository m_repos;

  private RoleFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static RoleFactory getInstance(Repository repos)
  {
    return new RoleFactory(repos);
  }

  public List<Role> fetchAllRoles() throws RepositoryException, RoleException
  {
    return m_repos.fetchAll(Role.class);
  }
}
