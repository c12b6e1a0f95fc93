package oracle.cluster.common;

/**
 * The class of a cluster, as "crsctl get cluster class" names it ("Standalone Cluster", ...).
 */
public enum ClusterClassification
{
  STANDALONE_CLUSTER, DOMAIN_SERVICES_CLUSTER, MEMBER_CLUSTER
}
