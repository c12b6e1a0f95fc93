package oracle.gridhome.repository;

import java.util.Properties;

import oracle.gridhome.resources.PrGrMsgID;
import oracle.ops.mgmt.cluster.Version;

/**
 * Where the repository of this release is kept: the schema named by its persistence name, in the
 * management database that the setting oracle.gridhome.repository.url (system property) or
 * GHS_REPOSITORY_URL (environment) names by its JDBC URL. The schema password is the setting
 * oracle.gridhome.repository.password or GHS_REPOSITORY_PASSWORD, empty when unset.
 */
public class GHSPersistence
{
  /** Persistence property: the JDBC URL of the management database */
  public static final String URL = "javax.persistence.jdbc.url";
  /** Persistence property: the database user */
  public static final String USER = "javax.persistence.jdbc.user";
  /** Persistence property: the database user's password */
  public static final String PASSWORD = "javax.persistence.jdbc.password";

  private static final String DB_USER = "GHSUSER";

  /**
   * The name of the schema of this release's repository, e.g. GHSUSER19.
   */
  public static String getPersistenceName()
  {
    return DB_USER + new Version().getMajorVersion();
  }

  public static Properties getPersistenceProperties() throws PersistenceException
  {
    String url = setting("oracle.gridhome.repository.url", "GHS_REPOSITORY_URL");
    if (url == null)
      throw new PersistenceException(PrGrMsgID.REPOS_NOT_CONFIGURED,
                                     "oracle.gridhome.repository.url", "GHS_REPOSITORY_URL");
    Properties props = new Properties();
    props.setProperty(URL, url);
    props.setProperty(USER, DB_USER);
    props.setProperty(PASSWORD, getDBSchemaPassword());
    return props;
  }

  public static String getDBSchemaPassword()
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
