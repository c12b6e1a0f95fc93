package oracle.cluster.nodeapps;

/**
 * The endpoints a listener listens on, each as "PROTOCOL:port".
 */
public interface Endpoints
{
  String[] getEndpoints();
}
