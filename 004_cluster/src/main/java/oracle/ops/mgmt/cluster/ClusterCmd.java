package oracle.ops.mgmt.cluster;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.has.Util;
import oracle.ops.mgmt.has.UtilException;

/**
 * Directory and file operations on cluster nodes. The local node is served by local processes;
 * another node is reached through ssh and scp as the current user.
 */
public class ClusterCmd
{
  public boolean dirExists(String node, String dir) throws ClusterException
  {
    return runOnNode(node, null, "test -d " + quote(dir), null, null, 0).getException() == null;
  }

  public void createDirInNode(String node, String dir) throws ClusterException
  {
    check(node, runOnNode(node, null, "mkdir -p " + quote(dir), null, null, 0));
  }

  /**
   * Creates the directory, and any missing parent, on each node; the directory gets the octal
   * permissions perm.
   */
  public void createDirWithPermissionsOnNodes(String[] nodes, String dir, String perm)
    throws ClusterException
  {
    for (String node : nodes)
      check(node, runOnNode(node, null, "mkdir -p " + quote(dir) + " && chmod " + perm + " "
                                        + quote(dir), null, null, 0));
  }

  public void createDirWithParentPermsOnNodes(String[] nodes, String dir, String perm)
    throws ClusterException
  {
    createDirWithPermissionsOnNodes(nodes, dir, perm);
  }

  public void copyFileToNode(String src, String node, String dst) throws ClusterException
  {
    copyFileToNode(src, node, dst, false);
  }

  /**
   * Copies a local file (a directory tree when recursive) to dst on the node, keeping its modes.
   */
  public void copyFileToNode(String src, String node, String dst, boolean recursive)
    throws ClusterException
  {
    String opts = recursive ? "-rp " : "-p ";
    String cmd = isLocalNode(node) ? "cp " + opts + quote(src) + " " + quote(dst)
                                   : "scp " + opts + quote(src) + " " + quote(node + ":" + dst);
    check(node, runOnNode(null, null, cmd, null, null, 0));
  }

  public void copyFileFromNode(String node, String src, String dst) throws ClusterException
  {
    String cmd = isLocalNode(node) ? "cp -p " + quote(src) + " " + quote(dst)
                                   : "scp -p " + quote(node + ":" + src) + " " + quote(dst);
    check(node, runOnNode(null, null, cmd, null, null, 0));
  }

  public void copyFileBetweenNodes(String srcNode, String src, String dstNode, String dst)
    throws ClusterException
  {
    if (isLocalNode(dstNode))
    {
      copyFileFromNode(srcNode, src, dst);
      return;
    }
    String target = dstNode + ":" + dst;
    check(srcNode, runOnNode(srcNode, null, "scp -p " + quote(src) + " " + quote(target), null,
                             null, 0));
  }

  public void removeFileFromNode(String node, String file) throws ClusterException
  {
    check(node, runOnNode(node, null, "rm -f " + quote(file), null, null, 0));
  }

  public void removeDirectory(String[] nodes, String dir, boolean recursive) throws ClusterException
  {
    for (String node : nodes)
      check(node, runOnNode(node, null, (recursive ? "rm -rf " : "rmdir ") + quote(dir), null,
                            null, 0));
  }

  private static void check(String node, CommandResult result) throws ClusterException
  {
    if (result.getException() != null)
      throw new ClusterException(PrCtMsgID.COMMAND_TOOL_FAIL, result.getException(),
                                 "file operation", node);
  }

  /**
   * Whether the node is this host (a null node is).
   */
  private static boolean isLocalNode(String node)
  {
    if (node == null || node.equalsIgnoreCase("localhost"))
      return true;
    try
    {
      String local = new Util().getLocalHostName();
      return node.equalsIgnoreCase(local) || node.toLowerCase().startsWith(local.toLowerCase() + ".");
    }
    catch (UtilException e)
    {
      return false;
    }
  }

  /**
   * Runs a shell command line on a node: as a local process when no user is given and the node is
   * this host, otherwise through ssh (as user when given). env holds NAME=VALUE pairs and stdin the
   * lines fed to the command; a timeout of 0 waits for the end. The result carries an exception
   * when the command could not run, timed out or ended with a non-zero status.
   */
  public static CommandResult runOnNode(String node, String user, String cmdLine, String[] env,
                                        String[] stdin, int timeoutSecs)
  {
    List<String> argv = new ArrayList<>();
    boolean local = user == null && isLocalNode(node);
    if (local)
      argv.addAll(Arrays.asList("/bin/sh", "-c", cmdLine));
    else
    {
      argv.addAll(Arrays.asList("ssh", "-o", "BatchMode=yes", user == null ? node : user + "@" + node));
      StringBuilder remote = new StringBuilder();
      if (env != null && env.length > 0)
      {
        remote.append("env");
        for (String e : env)
          remote.append(' ').append(quote(e));
        remote.append(' ');
      }
      argv.add(remote.append(cmdLine).toString());
    }
    ProcessBuilder pb = new ProcessBuilder(argv).redirectErrorStream(true);
    if (local && env != null)
    {
      for (String e : env)
      {
        int eq = e.indexOf('=');
        pb.environment().put(e.substring(0, eq), e.substring(eq + 1));
      }
    }
    List<String> lines = new ArrayList<>();
    try
    {
      Process p = pb.start();
      try (OutputStream in = p.getOutputStream())
      {
        if (stdin != null)
          for (String s : stdin)
            in.write((s + "\n").getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e)
      {
        // the command ended without reading its input
      }
      Thread reader = new Thread(() -> {
        try (BufferedReader r = new BufferedReader(
               new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8)))
        {
          for (String l = r.readLine(); l != null; l = r.readLine())
            synchronized (lines)
            {
              lines.add(l);
            }
        }
        catch (IOException e)
        {
          // the stream closes when the process is destroyed
        }
      });
      reader.start();
      if (timeoutSecs > 0 && !p.waitFor(timeoutSecs, TimeUnit.SECONDS))
      {
        p.destroyForcibly();
        reader.join();
        return new CommandResult(lines.toArray(new String[0]),
                                 new TimeoutException("timed out after " + timeoutSecs + "s: " + cmdLine));
      }
      int status = p.waitFor();
      reader.join();
      String[] out = lines.toArray(new String[0]);
      if (status != 0)
        return new CommandResult(out, new Exception("exit status " + status + ": " + cmdLine
                                                    + System.lineSeparator()
                                                    + String.join(System.lineSeparator(), out)));
      return new CommandResult(out, null);
    }
    catch (IOException e)
    {
      return new CommandResult(null, e);
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      return new CommandResult(null, e);
    }
  }

  /**
   * The word in single quotes for a shell command line.
   */
  public static String quote(String word)
  {
    return "'" + word.replace("'", "'\\''") + "'";
  }
}
