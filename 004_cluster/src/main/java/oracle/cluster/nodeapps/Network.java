package oracle.cluster.nodeapps;

/**
 * A network resource of the cluster.
 */
public interface Network
{
  /**
   * The network number, which names the resource (ora.net<n>.network).
   */
  int getNumber();
}
