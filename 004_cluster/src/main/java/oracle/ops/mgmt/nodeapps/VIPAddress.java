package oracle.ops.mgmt.nodeapps;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.cluster.resources.PrCnMsgID;
import oracle.ops.mgmt.has.VIPNotFoundException;

/**
 * A virtual IP address: a host name or IP address, with the netmask and the network adapters
 * (interfaces) it is brought up on.
 */
public class VIPAddress
{
  private final String m_address;
  private final String m_netmask;
  private final String[] m_interfaces;

  /**
   * A VIP given by name or address alone; a name is resolved to its IP address.
   */
  public VIPAddress(String address) throws VirtualIPException, VIPNotFoundException
  {
    if (address == null || address.trim().isEmpty())
      throw new VirtualIPException(PrCnMsgID.INVALID_VIP, address);
    try
    {
      m_address = InetAddress.getByName(address.trim()).getHostAddress();
    }
    catch (UnknownHostException e)
    {
      throw new VIPNotFoundException(PrCnMsgID.VIP_NOT_FOUND, e, address);
    }
    m_netmask = null;
    m_interfaces = new String[0];
  }

  /**
   * A VIP with its dotted netmask, such as 255.255.255.0, and its interfaces.
   */
  public VIPAddress(String address, String netmask, String[] interfaces) throws VirtualIPException
  {
    if (netmask == null || !netmask.matches("\\d{1,3}(\\.\\d{1,3}){3}"))
      throw new VirtualIPException(PrCnMsgID.INVALID_NETMASK, netmask, address);
    m_address = address;
    m_netmask = netmask;
    m_interfaces = interfaces;
  }

  public String getAddress()
  {
    return m_address;
  }

  /**
   * The netmask, or null when the VIP was given by name or address alone.
   */
  public String getNetmask()
  {
    return m_netmask;
  }

  public String[] getInterfaces()
  {
    return m_interfaces;
  }
}
