/*
 * Holds a subnet, netmask and interface list exactly as given. NodeAppsFactoryImpl reads them into
 * network and listener attributes and joins the interfaces with blanks.
 */
package oracle.cluster.impl.network;

import oracle.cluster.network.GlobalNetworkClassification;

public class GlobalNetworkClassificationImpl implements GlobalNetworkClassification {

    private final String m_subnet;
    private final String m_netmask;
    private final String[] m_interfaces;

    public GlobalNetworkClassificationImpl(String subnet, String netmask, String[] interfaces) {
        m_subnet = subnet;
        m_netmask = netmask;
        m_interfaces = interfaces;
    }

    @Override
    public String getSubnet() {
        return m_subnet;
    }

    @Override
    public String getNetmask() {
        return m_netmask;
    }

    @Override
    public String[] getInterfaces() {
        return m_interfaces;
    }
}
