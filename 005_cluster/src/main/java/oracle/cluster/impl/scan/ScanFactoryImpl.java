package oracle.cluster.impl.scan;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the single client access name (SCAN) resources: a VIP for each address of the name
 * (ora.scan<i>.vip) and a listener for each SCAN VIP of a network (ora.LISTENER_SCAN<i>.lsnr).
 */
public class ScanFactoryImpl {

    private static final ScanFactoryImpl s_instance = new ScanFactoryImpl();

    public static ScanFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * @param addresses the comma-separated addresses of the VIPs, or null for the addresses the
     *        name resolves to
     */
    public void addScanVIPs(String scanName, String addresses, Network network, Version ver) throws AlreadyExistsException, SoftwareModuleException {
        String[] addrs;
        if (addresses != null) {
            addrs = addresses.split(",");
        } else {
            try {
                InetAddress[] resolved = InetAddress.getAllByName(scanName);
                addrs = new String[resolved.length];
                for (int i = 0; i < resolved.length; i++) {
                    addrs[i] = resolved[i].getHostAddress();
                }
            } catch (UnknownHostException e) {
                throw new SoftwareModuleException(PrCnMsgID.SCAN_NAME_NOT_FOUND, e, scanName);
            }
        }
        for (int i = 0; i < addrs.length; i++) {
            CRSFactoryImpl.addResource("ora.scan" + (i + 1) + ".vip", ResourceType.ScanVIP.NAME, ver, false, "SCAN_NAME=" + scanName,
                "USR_ORA_VIP=" + addrs[i], "NETNUM=" + network.getNumber());
        }
    }

    /**
     * @param name the listeners' name without its number, or null for LISTENER_SCAN
     * @param force replaces listeners that are already registered
     */
    public void addScanListeners(String name, int netNum, Endpoints endpoints, Version ver, boolean force)
            throws AlreadyExistsException, SoftwareModuleException {
        List<String> vips;
        try {
            CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
            Filter filter = crs.getFilter(Filter.Operator.AND,
                crs.getFilter(Filter.Comparator.EQ, ResourceLiterals.TYPE.name(), ResourceType.ScanVIP.NAME),
                crs.getFilter(Filter.Comparator.EQ, "NETNUM", String.valueOf(netNum)));
            vips = CRSFactoryImpl.getResourceNames(filter);
        } catch (CRSException e) {
            throw new SoftwareModuleException(e);
        }
        if (vips.isEmpty()) {
            throw new SoftwareModuleException(PrCnMsgID.RESOURCE_NOT_FOUND, ResourceType.ScanVIP.NAME);
        }
        Collections.sort(vips);
        for (int i = 0; i < vips.size(); i++) {
            CRSFactoryImpl.addResource("ora." + (name == null ? "LISTENER_SCAN" : name) + (i + 1) + ".lsnr", ResourceType.ScanListener.NAME, ver, force,
                "SCAN_VIP=" + vips.get(i), "NETNUM=" + netNum, "ENDPOINTS=" + String.join(" ", endpoints.getEndpoints()));
        }
    }
}
