package oracle.cluster.cmdtools;

/**
 * Runs the data pump export (expdp) or import (impdp) of a home on this host.
 */
public class DataPumpUtil extends CmdToolUtil
{
  public DataPumpUtil(String home, boolean export)
  {
    super(export ? "expdp" : "impdp", home + "/bin");
  }

  /**
   * Runs the tool with the arguments, the standard input lines (the password first) and the
   * NAME=VALUE environment; a failed run throws with the tool's output in the message.
   */
  public void runCmd(String[] args, String[] stdin, String[] env) throws CmdToolUtilException
  {
    output(execute(null, args, env, stdin, null, true), null);
  }
}
