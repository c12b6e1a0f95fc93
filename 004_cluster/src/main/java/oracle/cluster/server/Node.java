package oracle.cluster.server;

/**
 * A node (server) of the cluster.
 */
public interface Node
{
}
