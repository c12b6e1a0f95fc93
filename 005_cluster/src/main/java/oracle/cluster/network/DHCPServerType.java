package oracle.cluster.network;

/**
 * How the addresses of a network are assigned: NONE for static addresses.
 */
public enum DHCPServerType {
    NONE
}
