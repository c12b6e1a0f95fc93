package oracle.cluster.cmdtools;

import oracle.cluster.gridhome.GridHomeFactory;

/**
 * Runs the management database configuration tool of a cluster stack home (<home>/bin/mgmtca) on
 * the node of the management database, for the schema of the provisioning server's repository.
 */
public class MGMTCAUtil extends CmdToolUtil
{
  private final String m_node;

  public MGMTCAUtil(String home, String node)
  {
    super("mgmtca", home + "/bin");
    m_node = node;
  }

  /**
   * Unlocks the schema user of this release and sets its password.
   */
  public void setGHSUserPass() throws CmdToolUtilException
  {
    mgmtca("setghsuserpass", "-user", GridHomeFactory.getRHPSSchemaName());
  }

  /**
   * Creates the schema newSchema for the repository kept so far in oldSchema.
   */
  public void migrateRHPSchema(String oldSchema, String newSchema) throws CmdToolUtilException
  {
    mgmtca("migraterhpschema", "-oldschema", oldSchema, "-newschema", newSchema);
  }

  private void mgmtca(String... args) throws CmdToolUtilException
  {
    output(execute(m_node, args, null, null, null, true), m_node);
  }
}
