package oracle.cluster.cmdtools;

import java.io.File;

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
