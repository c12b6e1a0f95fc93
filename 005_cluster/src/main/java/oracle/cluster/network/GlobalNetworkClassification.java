package oracle.cluster.network;

/**
 * A network of the cluster: its subnet, netmask and the adapters (interfaces) that reach it.
 */
public interface GlobalNetworkClassification {

    String getSubnet();

    /**
     * The netmask, or null when none was given.
     */
    String getNetmask();

    String[] getInterfaces();
}
