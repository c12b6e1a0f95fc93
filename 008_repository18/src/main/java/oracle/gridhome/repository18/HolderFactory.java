/*
 * Returns every stored Holder from the wrapped Repository as a new list; the constructor is
 * private, so getInstance is the only way to build one.
 */
package oracle.gridhome.repository18;

import java.util.List;

/**
 * Reads the holders of the release 18 repository.
 */
public class HolderFactory
{
  private final Repository m_repos;

  private HolderFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static HolderFactory getInstance(Repository repos)
  {
    return new HolderFactory(repos);
  }

  public List<Holder> fetchAllHolders() throws HolderException, RepositoryException
  {
    return m_repos.fetchAll(Holder.class);
  }
}
