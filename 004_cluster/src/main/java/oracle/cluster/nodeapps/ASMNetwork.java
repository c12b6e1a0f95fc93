package oracle.cluster.nodeapps;

/**
 * The network that ASM instances and their clients use.
 */
public interface ASMNetwork
{
  /**
   * How strongly the ASM resources depend on the network.
   */
  enum DepType
  {
    OPTIONAL
  }
}
