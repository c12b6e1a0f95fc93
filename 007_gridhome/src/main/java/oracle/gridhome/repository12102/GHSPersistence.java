package oracle.gridhome.repository12102;

import java.util.Properties;

import oracle.gridhome.repository.PersistenceException;

/**
 * Where the release 12.1.0.2 repository is kept: the schema GHSUSER12102 of the store of the
 * current
 * repository, read as the user of that name with the current repository's password.
 */
public class GHSPersistence
{
  public static String getPersistenceName()
  {
    return "GHSUSER12102";
  }

  public static Properties getPersistenceProperties() throws PersistenceException
  {
    Properties props = oracle.gridhome.repository.GHSPersistence.getPersistenceProperties();
    props.setProperty(oracle.gridhome.repository.GHSPersistence.USER, getPersistenceName());
    return props;
  }

  public static String getDBSchemaPassword() throws PersistenceException
  {
    return oracle.gridhome.repository.GHSPersistence.getDBSchemaPassword();
  }
}
