/*
 * Registers the grid naming service through CRSFactoryImpl.addResource. createVIP adds ora.gns.vip
 * with its address and network number. It returns a GNSVIP that holds only that address. The
 * private create writes that address as GNS_VIP of ora.gns, and adds SUBDOMAIN only when one is
 * given. The two public create overloads differ only in passing a version or a subdomain. Neither
 * of them forces, so an existing ora.gns ends in AlreadyExistsException.
 */
package oracle.cluster.impl.gns;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.gns.GNSVIP;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.VIPAddress;

/**
 * Creates the grid naming service (GNS) resources: its VIP (ora.gns.vip) and the service
 * (ora.gns), which serves a subdomain when one is given.
 */
public class GNSFactoryImpl {

    private static final GNSFactoryImpl s_instance = new GNSFactoryImpl();

    public static GNSFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * @param force replaces a VIP that is already registered
     */
    public GNSVIP createVIP(VIPAddress addr, Network network, Version ver, boolean force) throws AlreadyExistsException, SoftwareModuleException {
        String address = addr.getAddress();
        CRSFactoryImpl.addResource("ora.gns.vip", ResourceType.GNSVIP.NAME, ver, force, "USR_ORA_VIP=" + address, "NETNUM=" + network.getNumber());
        // The returned VIP answers with the address string that was read before registering.
        return () -> address;
    }

    public void create(GNSVIP vip, Version ver) throws AlreadyExistsException, SoftwareModuleException {
        create(vip, null, ver);
    }

    public void create(GNSVIP vip, String subdomain) throws AlreadyExistsException, SoftwareModuleException {
        create(vip, subdomain, null);
    }

    private void create(GNSVIP vip, String subdomain, Version ver) throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.gns", ResourceType.GNS.NAME, ver, false, "GNS_VIP=" + vip.getAddress(),
            subdomain == null ? null : "SUBDOMAIN=" + subdomain);
    }
}
