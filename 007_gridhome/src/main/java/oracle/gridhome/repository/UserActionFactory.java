/*
 * Wraps one Repository: buildUserAction makes an unsaved action whose id is its name,
 * fetchUserAction looks it up by kind and id, and updateUserAction merges it in.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds, fetches and stores the user actions of a repository.
 */
public class UserActionFactory
{
  private final Repository m_repos;

  private UserActionFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static UserActionFactory getInstance(Repository repos) throws UserActionException
  {
    return new UserActionFactory(repos);
  }

  public UserAction buildUserAction(String name) throws UserActionException
  {
    return EntityImpl.create(UserAction.class, name);
  }

  public UserAction fetchUserAction(String name)
    throws EntityNotExistsException, RepositoryException, UserActionException
  {
    // Looks up kind "UserAction"; the cast fails if the stored TYPE names another class.
    return (UserAction) m_repos.fetch(UserAction.class, name);
  }

  public void updateUserAction(UserAction userAction)
    throws RepositoryException, UserActionException
  {
    // A merge, so a new action is inserted and an existing one is overwritten; no duplicate error
    // is raised.
    m_repos.update(userAction);
  }
}
