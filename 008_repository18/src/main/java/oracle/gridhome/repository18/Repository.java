package oracle.gridhome.repository18;

import java.util.ArrayList;
import java.util.List;

/**
 * The entities of the release 18 repository, kept in its schema in the form the current
 * repository keeps its own (table ENTITY).
 */
public class Repository
{
  private final oracle.gridhome.repository.Repository m_store;

  Repository(oracle.gridhome.repository.Repository store)
  {
    m_store = store;
  }

  /**
   * Every entity stored under the type, in the order of their ids.
   */
  public <T> List<T> fetchAll(Class<T> type) throws RepositoryException
  {
    List<T> found = new ArrayList<>();
    try
    {
      for (Object entity : m_store.fetchAll(type.getSimpleName()))
        found.add(type.cast(entity));
    }
    catch (oracle.gridhome.repository.RepositoryException e)
    {
      throw new RepositoryException(e.getMessage());
    }
    return found;
  }
}
