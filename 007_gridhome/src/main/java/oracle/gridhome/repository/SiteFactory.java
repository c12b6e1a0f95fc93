/*
 * Creates sites through EntityImpl.create with the site name as id and saves them through the
 * shared Repository; this class has no fetch method.
 */
package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds and stores the sites of a repository.
 */
public class SiteFactory
{
  private final Repository m_repos;

  private SiteFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static SiteFactory getInstance(Repository repos) throws SiteException
  {
    return new SiteFactory(repos);
  }

  public Site buildSite(String name) throws SiteException
  {
    return EntityImpl.create(Site.class, name);
  }

  public void updateSite(Site site)
    throws EntityNotExistsException, RepositoryException, SiteException
  {
    // Merges on kind and id, so a site not yet stored is inserted.
    m_repos.update(site);
  }
}
