package oracle.cluster.impl.nodeapps;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.Filter;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.network.DHCPServerType;
import oracle.cluster.network.GlobalNetworkClassification;
import oracle.cluster.nodeapps.Endpoints;
import oracle.cluster.nodeapps.InvalidFileException;
import oracle.cluster.nodeapps.Listener;
import oracle.cluster.nodeapps.ListenerException;
import oracle.cluster.nodeapps.ListenerType;
import oracle.cluster.nodeapps.Network;
import oracle.cluster.nodeapps.NodeAppsFactory;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.nodeapps.VIPAddress;

/**
 * Creates the node applications of the cluster as resources: networks, node VIPs, ONS and
 * listeners. Owner names go into the resource's ACL, interfaces are joined with blanks.
 */
public class NodeAppsFactoryImpl implements NodeAppsFactory {

    private static final NodeAppsFactoryImpl s_instance = new NodeAppsFactoryImpl();

    public static NodeAppsFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * Checks that the file exists, is a regular file, can be read and can be written, each check
     * only when its flag is set.
     */
    public static void assertFile(String file, boolean exists, boolean isFile, boolean canRead, boolean canWrite) throws InvalidFileException {
        File f = new File(file.trim());
        if ((exists && !f.exists()) || (isFile && !f.isFile()) || (canRead && !f.canRead()) || (canWrite && !f.canWrite())) {
            throw new InvalidFileException(PrCnMsgID.INVALID_FILE, file);
        }
    }

    /**
     * Creates the network resource ora.net<netNum>.network.
     *
     * @param pingTargets addresses that show the network is up, or null
     * @param force replaces a resource that is already registered
     * @param ipv6 whether the network's addresses are IPv6 rather than IPv4
     */
    public Network createNetwork(GlobalNetworkClassification gnc, int netNum, DHCPServerType dhcpType, String pingTargets, Version ver, boolean force,
            boolean ipv6) throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.net" + netNum + ".network", ResourceType.Network.NAME, ver, force, "NETNUM=" + netNum,
            "USR_ORA_SUBNET=" + gnc.getSubnet(), "USR_ORA_NETMASK=" + gnc.getNetmask(), "USR_ORA_IF=" + String.join(" ", gnc.getInterfaces()),
            "USR_ORA_AUTO=" + dhcpType, "ADDRESS_TYPE=" + (ipv6 ? "IPV6" : "IPV4"), pingTargets == null ? null : "PING_TARGET=" + pingTargets);
        return () -> netNum;
    }

    /**
     * Creates the ASM network resource ora.asmnet<netNum>.asmnetwork; a null netmask is left out.
     */
    public void createASMNetwork(GlobalNetworkClassification gnc, int netNum, String depType, Version ver)
            throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.asmnet" + netNum + ".asmnetwork", ResourceType.ASMNetwork.NAME, ver, false, "NETNUM=" + netNum,
            "USR_ORA_SUBNET=" + gnc.getSubnet(), gnc.getNetmask() == null ? null : "USR_ORA_NETMASK=" + gnc.getNetmask(),
            "USR_ORA_IF=" + String.join(" ", gnc.getInterfaces()), "DEPENDENCY_TYPE=" + depType);
    }

    public void createListener(ListenerType type, String name, String oHome, int netNum, GlobalNetworkClassification gnc, Version ver, boolean force,
            Endpoints endpoints) throws AlreadyExistsException, SoftwareModuleException {
        createListener(type, name, oHome, netNum, gnc, ver, force, endpoints, null);
    }

    /**
     * Creates the listener resource of the type: ora.<name>.lsnr, or ora.ASMNET<netNum><name>.lsnr
     * for the ASM listener. Null values and a network number below 1 are left out.
     */
    public void createListener(ListenerType type, String name, String oHome, int netNum, GlobalNetworkClassification gnc, Version ver, boolean force,
            Endpoints endpoints, String owner) throws AlreadyExistsException, SoftwareModuleException {
        String resType = ResourceType.Listener.NAME;
        String resName = "ora." + name + ".lsnr";
        if (type == ListenerType.ASM_LISTENER) {
            resType = ResourceType.ASMListener.NAME;
            resName = "ora.ASMNET" + netNum + name + ".lsnr";
        } else if (type == ListenerType.MGMT_LISTENER) {
            resType = ResourceType.MgmtListener.NAME;
        }
        CRSFactoryImpl.addResource(resName, resType, ver, force, oHome == null ? null : "ORACLE_HOME=" + oHome,
            netNum < 1 ? null : "NETNUM=" + netNum, gnc == null ? null : "USR_ORA_SUBNET=" + gnc.getSubnet(),
            endpoints == null ? null : "ENDPOINTS=" + String.join(" ", endpoints.getEndpoints()), acl(owner));
    }

    /**
     * Creates the default listener of the cluster stack home on network 1.
     */
    public void createCRSListener(Version ver) throws AlreadyExistsException, SoftwareModuleException {
        createListener(ListenerType.LISTENER, ResourceLiterals.LISTENER.toString(), ResourceLiterals.CRS_HOME_VALUE.toString(), 1, null, ver, false, null);
    }

    /**
     * Creates the node VIP resource ora.<vipName>.vip, hosted on node, of the type
     * ora.cluster_vip_net<netNum>.type.
     */
    public void createVIP(VIPAddress addr, String vipName, String node, int netNum, String owner, DHCPServerType dhcpType, Version ver, boolean force,
            String description) throws AlreadyExistsException, SoftwareModuleException {
        String type = "ora." + ResourceLiterals.CLUSTER_VIP + '_' + ResourceLiterals.NET + netNum + '.' + ResourceLiterals.TYPE;
        CRSFactoryImpl.addResource("ora." + vipName + ".vip", type, ver, force, "USR_ORA_VIP=" + addr.getAddress(),
            "USR_ORA_NETMASK=" + addr.getNetmask(), "USR_ORA_IF=" + String.join(" ", addr.getInterfaces()), "HOSTING_MEMBERS=" + node,
            "NETNUM=" + netNum, "USR_ORA_AUTO=" + dhcpType, acl(owner), description == null ? null : "DESCRIPTION=" + description);
    }

    /**
     * Creates the ONS resource ora.ons; null values and an empty server list are left out.
     */
    public void createONS(Integer localPort, Integer remotePort, String[] remoteServers, String owner, Version ver, String description)
            throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.ons", ResourceType.ONS.NAME, ver, false, localPort == null ? null : "LOCAL_PORT=" + localPort,
            remotePort == null ? null : "REMOTE_PORT=" + remotePort, remoteServers.length == 0 ? null : "REMOTE_HOSTS=" + String.join(" ", remoteServers),
            acl(owner), description == null ? null : "DESCRIPTION=" + description);
    }

    /**
     * The endpoints of a list such as "1521" or "TCP:1521/TCPS:2484" split at sep; a bare port is
     * a TCP port.
     */
    public Endpoints createEndpoints(String endpoints, String sep) {
        String[] list = endpoints.trim().split(Pattern.quote(sep));
        for (int i = 0; i < list.length; i++) {
            list[i] = list[i].contains(":") ? list[i] : "TCP:" + list[i];
        }
        return () -> list;
    }

    /**
     * The registered network resource of the number.
     *
     * @throws NotExistsException if it is not registered
     */
    public Network getNetwork(String netNum) throws NotExistsException, SoftwareModuleException {
        String name = "ora.net" + netNum + ".network";
        List<String> found;
        try {
            CRSFactoryImpl crs = CRSFactoryImpl.getInstance();
            found = CRSFactoryImpl.getResourceNames(crs.getFilter(Filter.Comparator.EQ, "NAME", name));
        } catch (CRSException e) {
            throw new SoftwareModuleException(e);
        }
        if (found.isEmpty()) {
            throw new NotExistsException(PrCnMsgID.RESOURCE_NOT_FOUND, name);
        }
        int number = Integer.parseInt(netNum);
        return () -> number;
    }

    /**
     * The listener resource ora.<name>.lsnr, as createListener names it.
     *
     * @throws NotExistsException if it is not registered
     */
    @Override
    public Listener getListener(String name) throws NotExistsException, ListenerException {
        String resName = "ora." + name + ".lsnr";
        try {
            if (!CRSFactoryImpl.isRegistered(resName)) {
                throw new NotExistsException(PrCnMsgID.RESOURCE_NOT_FOUND, resName);
            }
        } catch (CRSException e) {
            throw new ListenerException(e);
        }
        return new Listener(new CRSResource(resName));
    }

    private static String acl(String owner) {
        return owner == null ? null : "ACL=owner:" + owner + ":rwx";
    }
}
