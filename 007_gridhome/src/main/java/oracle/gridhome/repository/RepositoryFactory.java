package oracle.gridhome.repository;

import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Opens the repository of a persistence unit.
 */
public class RepositoryFactory
{
  private final Repository m_repos;

  private RepositoryFactory(Repository repos)
  {
    m_repos = repos;
  }

  /**
   * @param puName the persistence name, which names the repository's schema
   * @param props the persistence properties (GHSPersistence.URL, USER and PASSWORD)
   * @throws RepositoryFactoryException when no JDBC driver serves the URL
   */
  public static RepositoryFactory getInstance(String puName, Properties props)
    throws RepositoryFactoryException
  {
    try
    {
      DriverManager.getDriver(props.getProperty(GHSPersistence.URL));
    }
    catch (SQLException e)
    {
      throw new RepositoryFactoryException(e, e.getMessage());
    }
    return new RepositoryFactory(new Repository(puName, props));
  }

  public Repository getRepository()
  {
    return m_repos;
  }
}
