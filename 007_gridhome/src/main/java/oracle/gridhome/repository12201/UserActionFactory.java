/*
 * Gives read access to the stored user actions: getInstance wraps the repository it is given, and
 * fetchAllUserActions asks that repository for every entity stored as a UserAction.
 */
package oracle.gridhome.repository12201;

import java.util.List;

/**
 * Reads the user actions of the release 12.2.0.1 repository.
 */
public class UserActionFactory
{
  private final Repository m_repos;

  private UserActionFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static UserActionFactory getInstance(Repository repos)
  {
    return new UserActionFactory(repos);
  }

  public List<UserAction> fetchAllUserActions() throws RepositoryException, UserActionException
  {
    return m_repos.fetchAll(UserAction.class);
  }
}
