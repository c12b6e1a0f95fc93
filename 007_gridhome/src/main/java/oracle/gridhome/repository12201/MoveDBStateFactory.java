/*
 * fetchAllMoveDBStates passes MoveDBState.class to Repository.fetchAll, which lists the entities
 * stored as "MoveDBState" and casts each one. A failure of the store is rethrown as
 * RepositoryException.
 */
package oracle.gridhome.repository12201;

import java.util.List;

/**
 * Reads the move-database states of the release 12.2.0.1 repository.
 */
public class MoveDBStateFactory
{
  private final Repository m_repos;

  private MoveDBStateFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static MoveDBStateFactory getInstance(Repository repos)
  {
    return new MoveDBStateFactory(repos);
  }

  public List<MoveDBState> fetchAllMoveDBStates() throws RepositoryException
  {
    return m_repos.fetchAll(MoveDBState.class);
  }
}
