package oracle.cluster.asm;

/**
 * Where the storage manager serves a node from: an instance on the node itself, or an instance
 * on another node of the cluster.
 */
public enum ASMPresence
{
  LOCAL, REMOTE
}
