package oracle.cluster.cmdtools;

/**
 * Runs the asmcmd of a cluster stack home (<home>/bin/asmcmd): directories and files of the ASM
 * disk groups, named "+<diskgroup>/<path>". A failure, such as ASMCMD-8002 for a missing file,
 * throws with asmcmd's text in the message.
 */
public class ASMCMDUtil extends CmdToolUtil
{
  public ASMCMDUtil(String home)
  {
    super("asmcmd", home + "/bin");
  }

  /**
   * Creates the directory and its missing parents; an existing one is left as it is.
   */
  public void mkdir(String dir) throws CmdToolUtilException
  {
    output(executeLocally(new String[] { "mkdir", "-p", dir }, null), null);
  }

  /**
   * Removes the file; a missing file is no error.
   */
  public void rm(String file) throws CmdToolUtilException
  {
    output(executeLocally(new String[] { "rm", "-f", file }, null), null);
  }

  /**
   * Copies a file between a disk group and this node's file system (either way), or within the
   * disk groups; into dst when it is a directory.
   */
  public void cp(String src, String dst) throws CmdToolUtilException
  {
    output(executeLocally(new String[] { "cp", src, dst }, null), null);
  }

  /**
   * The same copy, run on the node; the file system side is the node's.
   */
  public void cp(String node, String src, String dst) throws CmdToolUtilException
  {
    output(execute(node, new String[] { "cp", src, dst }, null, null, null, true), node);
  }

  public void checkASMFilePathExists(String path) throws CmdToolUtilException
  {
    output(executeLocally(new String[] { "ls", path }, null), null);
  }
}
