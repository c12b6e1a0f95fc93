package oracle.cluster.cmdtools;

import java.io.File;

import oracle.cluster.common.InvalidArgsException;
import oracle.cluster.gridhome.GridHomeFactory;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.database.ConfigurationException;

/**
 * Runs the SQL*Plus of a home (<home>/bin/sqlplus).
 */
public class SQLPLUSUtil extends CmdToolUtil
{
  /**
   * For a home on this host, which must hold bin/sqlplus.
   */
  public SQLPLUSUtil(String home) throws CmdToolUtilException
  {
    super("sqlplus", home + "/bin");
    if (!new File(home + "/bin/sqlplus").isFile())
      throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL,
                                     new Exception(home + "/bin/sqlplus does not exist"),
                                     "sqlplus", null);
  }

  /**
   * For a home on nodes reached with the given credentials.
   */
  public SQLPLUSUtil(String home, RemoteUserInfo uInfo)
  {
    super(uInfo, "sqlplus", home + "/bin");
  }

  /**
   * For a home on the nodes the commands name; isRemote tells whether that is another node than
   * this one, which each command finds out from its node, so it changes nothing here.
   */
  public SQLPLUSUtil(String home, boolean isRemote)
  {
    super("sqlplus", home + "/bin");
  }

  /**
   * Creates (or points anew) the database directory dirName at path, in the pluggable database
   * pdb of the instance inst running on the node.
   */
  public void createDir(String node, String inst, String pdb, String dirName, String path)
    throws CmdToolUtilException
  {
    sysdba(node, inst, pdb, "create or replace directory " + dirName + " as '"
                            + path.replace("'", "''") + "';");
  }

  /**
   * The path of the database directory dirName in pdb.
   */
  public String getDirPath(String node, String inst, String pdb, String dirName)
    throws CmdToolUtilException
  {
    for (String line : sysdba(node, inst, pdb, "select directory_path from sys.dba_directories "
                              + "where directory_name = '" + dirName.toUpperCase() + "';"))
    {
      if (!line.trim().isEmpty())
        return line.trim();
    }
    throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL,
                                   new Exception("no database directory " + dirName), getToolName(),
                                   node);
  }

  /**
   * Creates the user of the provisioning server's repository schema of release ver in pdb.
   */
  public void createGHSUSER(String node, String inst, String pdb, String pwd, Version ver)
    throws CmdToolUtilException, InvalidArgsException
  {
    sysdba(node, inst, pdb, "create user " + GridHomeFactory.getRHPSSchemaName(ver)
                            + " identified by \"" + pwd + "\";");
  }

  /**
   * Lets the repository schema user of release ver read and write the database directory RHP_DIR.
   */
  public void grantRHPPerms(String node, String inst, String pdb, Version ver)
    throws CmdToolUtilException, InvalidArgsException
  {
    sysdba(node, inst, pdb, "grant read, write on directory RHP_DIR to "
                            + GridHomeFactory.getRHPSSchemaName(ver) + ";");
  }

  /**
   * Runs the statement as SYSDBA in pdb and returns the output; an ORA- or SP2- line fails.
   */
  private String[] sysdba(String node, String inst, String pdb, String statement)
    throws CmdToolUtilException
  {
    String home = new File(getSourceLocation()).getParent();
    String[] out = output(execute(node, new String[] { "-S", "/", "as", "sysdba" },
                                  new String[] { "ORACLE_HOME=" + home, "ORACLE_SID=" + inst },
                                  new String[] { "set heading off feedback off pagesize 0",
                                                 "alter session set container=" + pdb + ";",
                                                 statement, "exit" }, null, true), node);
    for (String line : out)
    {
      if (line.startsWith("ORA-") || line.startsWith("SP2-"))
        throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL,
                                       new Exception(String.join(System.lineSeparator(), out)),
                                       getToolName(), node);
    }
    return out;
  }

  /**
   * The release of the home, from "sqlplus -V" run on this host.
   */
  public Version getSQLPLUSVersion() throws CmdToolUtilException
  {
    return parseVersion(null, executeLocally(new String[] { "-V" }, null));
  }

  /**
   * The release of the home, from "sqlplus -V" run on the node as the user.
   */
  public Version getSQLPLUSVersion(String node, String user) throws CmdToolUtilException
  {
    return parseVersion(node, execute(node, new String[] { "-V" }, null, null, user, true));
  }

  /**
   * Reads the release from the line "SQL*Plus: Release 19.0.0.0.0 - Production".
   */
  private Version parseVersion(String node, CommandResult result) throws CmdToolUtilException
  {
    if (result.getException() == null)
    {
      for (String line : result.getResultString())
      {
        int at = line.indexOf("Release ");
        if (at < 0)
          continue;
        try
        {
          return Version.getVersion(line.substring(at + 8).trim().split("\\s+")[0]);
        }
        catch (ConfigurationException e)
        {
          throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, e, getToolName(), node);
        }
      }
    }
    throw new CmdToolUtilException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(),
                                   getToolName(), node);
  }
}
