package oracle.cluster.remote;

import java.util.HashMap;

import oracle.cluster.resources.PrCtMsgID;
import oracle.ops.mgmt.command.CommandResult;
import oracle.ops.mgmt.cluster.ClusterCmd;

/**
 * Node operations for a user whose access goes through an authentication plug-in. The plug-in
 * itself (a program of the site that opens the session) is outside this library; here the copy goes
 * over scp, with the plug-in's "user" argument as the connecting user when it has one.
 */
public class RhpAuthCommandFactory
{
  public void copyFileToNodes(String pluginName, String[] nodes, HashMap<String, String> pluginArgs,
                              String src, String dstDir) throws RhpAuthPluginException
  {
    String user = pluginArgs == null ? null : pluginArgs.get("user");
    for (String node : nodes)
    {
      String target = (user == null ? "" : user + "@") + node + ":" + dstDir;
      CommandResult r = RemoteFactory.scp(ClusterCmd.quote(src), ClusterCmd.quote(target), false, 0);
      if (r.getException() != null)
        throw new RhpAuthPluginException(PrCtMsgID.COMMAND_TOOL_FAIL, r.getException(), pluginName,
                                         node);
    }
  }
}
