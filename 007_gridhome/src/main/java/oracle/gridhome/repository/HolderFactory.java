/*
 * Makes holders keyed by HolderType and passes them to the repository given to getInstance.
 * buildHolder never uses the repository, so only updateHolder reaches it.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds and stores the holders of a repository.
 */
public class HolderFactory
{
  private final Repository m_repos;

  private HolderFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static HolderFactory getInstance(Repository repos) throws HolderException
  {
    return new HolderFactory(repos);
  }

  public Holder buildHolder(HolderType type) throws HolderException
  {
    // The id is the constant's name, e.g. HolderType.IMAGE gives "IMAGE", and a null type throws
    // NullPointerException.
    return EntityImpl.create(Holder.class, type.name());
  }

  public void updateHolder(Holder holder) throws HolderException, RepositoryException
  {
    m_repos.update(holder);
  }
}
