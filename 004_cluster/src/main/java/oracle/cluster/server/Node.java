package oracle.cluster.server;

import oracle.ops.mgmt.nodeapps.NodeException;

/**
 * A node (server) of the cluster.
 */
public interface Node
{
  String getName() throws NodeException;
}
