package oracle.gridhome.repository;

import java.util.Properties;

import oracle.cluster.gridhome.GridHomeFactory;
import oracle.gridhome.resources.PrGrMsgID;

/**
 * Where the repository of this release is kept: the schema named by its persistence name, in the
 * management database that the setting oracle.gridhome.repository.url (system property) or
 * GHS_REPOSITORY_URL (environment) names by its JDBC URL, as the user of the schema's name. The
 * schema password is the setting oracle.gridhome.repository.password or GHS_REPOSITORY_PASSWORD,
 * empty when unset.
 */
public class GHSPersistence
{
  /** Persistence property: the JDBC URL of the management database */
  public static final String URL = "javax.persistence.jdbc.url";
  /** Persistence property: the database user */
  public static final String USER = "javax.persistence.jdbc.user";
  /** Persistence property: the database user's password */
  public static final String PASSWORD = "javax.persistence.jdbc.password";

  /**
   * The name of the schema of this release's repository, e.g. GHSUSER19.
   */
  public static String getPersistenceName()
  {
    return GridHomeFactory.getRHPSSchemaName();
  }

  public static Properties getPersistenceProperties() throws PersistenceException
  {
    String url = setting("oracle.gridhome.repository.url", "GHS_REPOSITORY_URL");
    if (url == null)
      throw new PersistenceException(PrGrMsgID.REPOS_NOT_CONFIGURED,
                                     "oracle.gridhome.repository.url", "GHS_REPOSITORY_URL");
    Properties props = new Properties();
    props.setProperty(URL, url);
    props.setProperty(USER, getPersistenceName());
    props.setProperty(PASSWORD, getDBSchemaPassword());
    return props;
  }

  public static String getDBSchemaPassword() throws PersistenceException
  {
    String pwd = setting("oracle.gridhome.repository.password", "GHS_REPOSITORY_PASSWORD");
    return pwd == null ? "" : pwd;
  }

  private static String setting(String property, String env)
  {
    String value = System.getProperty(property);
    return value != null ? value : System.getenv(env);
  }
}
