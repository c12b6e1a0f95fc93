package oracle.cluster.nodeapps;

import java.util.Arrays;

/**
 * The endpoints a listener listens on, each as "PROTOCOL:port".
 */
public interface Endpoints
{
  String[] getEndpoints();

  /**
   * The ports of the TCP endpoints, in order.
   */
  default int[] getTCPPortArr()
  {
    return Arrays.stream(getEndpoints()).filter(e -> e.startsWith("TCP:"))
                 .mapToInt(e -> Integer.parseInt(e.substring(4))).toArray();
  }
}
