/*
 * Returns every stored Site in a new list; an entity kept under that name that is not a Site makes
 * the cast throw ClassCastException.
 */
package oracle.gridhome.repository18;

import java.util.List;

/**
 * Reads the sites of the release 18 repository.
 */
public class SiteFactory
{
  private final Repository m_repos;

  private SiteFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static SiteFactory getInstance(Repository repos)
  {
    return new SiteFactory(repos);
  }

  public List<Site> fetchAllSites() throws RepositoryException, SiteException
  {
    return m_repos.fetchAll(Site.class);
  }
}
