package oracle.cluster.server;

/**
 * A group (pool) of servers of the cluster.
 */
public interface ServerGroup
{
}
