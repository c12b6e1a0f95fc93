package oracle.gridhome.repository;

import oracle.gridhome.impl.repository.EntityImpl;

/**
 * Builds access control entries, which are stored within the entity that holds them.
 */
public class ACEFactory
{
  private final Repository m_repos;

  private ACEFactory(Repository repos)
  {
    m_repos = repos;
  }

  public static ACEFactory getInstance(Repository repos) throws ACEException
  {
    return new ACEFactory(repos);
  }

  public ACE buildACE(String name) throws ACEException
  {
    return EntityImpl.create(ACE.class, name);
  }
}
