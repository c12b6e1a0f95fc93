package oracle.cluster.nodeapps;

import java.net.InetAddress;
import java.net.UnknownHostException;

import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;

/**
 * A listener registered as a cluster resource.
 */
public class Listener
{
  private final CRSResource m_resource;

  public Listener(CRSResource resource)
  {
    m_resource = resource;
  }

  public CRSResource crsResource()
  {
    return m_resource;
  }

  /**
   * The addresses of the management listener: its attribute ADDRESSES, blank-separated.
   */
  public InetAddress[] getMgmtListenerAddresses() throws ListenerException
  {
    String[] addrs = attribute("ADDRESSES").split("\\s+");
    InetAddress[] inet = new InetAddress[addrs.length];
    try
    {
      for (int i = 0; i < addrs.length; i++)
        inet[i] = InetAddress.getByName(addrs[i]);
    }
    catch (UnknownHostException e)
    {
      throw new ListenerException(e);
    }
    return inet;
  }

  /**
   * The end points of its attribute ENDPOINTS, such as "TCP:1525".
   */
  public Endpoints getEndpoints() throws ListenerException
  {
    String[] endpoints = attribute("ENDPOINTS").split("\\s+");
    return () -> endpoints;
  }

  private String attribute(String name) throws ListenerException
  {
    try
    {
      String value = m_resource.fetchAttributes().get(name);
      return value == null ? "" : value.trim();
    }
    catch (CRSException e)
    {
      throw new ListenerException(e);
    }
  }
}
