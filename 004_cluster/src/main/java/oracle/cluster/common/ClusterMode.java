package oracle.cluster.common;

/**
 * How the nodes of a cluster are organised: all alike, or hub and leaf nodes.
 */
public enum ClusterMode
{
  STANDARD, FLEX
}
