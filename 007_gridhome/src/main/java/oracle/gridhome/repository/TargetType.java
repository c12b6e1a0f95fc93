package oracle.gridhome.repository;

/**
 * Whether a working copy is provisioned on a cluster or on a standalone host.
 */
public enum TargetType
{
  CLUSTER, STANDALONE
}
