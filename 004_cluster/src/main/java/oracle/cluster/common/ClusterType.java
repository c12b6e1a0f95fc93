package oracle.cluster.common;

/**
 * What a cluster stack home serves: a cluster of nodes, or a single host that restarts its own
 * databases.
 */
public enum ClusterType
{
  CLUSTER, RESTART
}
