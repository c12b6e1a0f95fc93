package oracle.cluster.gns;

/**
 * The virtual IP address resource of the grid naming service.
 */
public interface GNSVIP {

    /**
     * The IP address the VIP serves.
     */
    String getAddress();
}
