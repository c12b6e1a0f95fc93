package oracle.ops.util;

import java.util.ArrayList;
import java.util.List;

import oracle.ops.mgmt.cluster.ClusterCmd;

/**
 * Cluster-wide checks.
 */
public class ClusterUtil
{
  /**
   * The nodes that answer: this host, and each other node where a command can be run through ssh.
   */
  public static String[] findLiveNodes(String[] nodes)
  {
    List<String> live = new ArrayList<>();
    for (String node : nodes)
    {
      if (ClusterCmd.runOnNode(node, null, "true", null, null, 30).getException() == null)
        live.add(node);
    }
    return live.toArray(new String[0]);
  }
}
