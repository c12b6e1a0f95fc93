/*
 * Exception for a rejected virtual IP. VIPAddress throws it for a blank address (INVALID_VIP) or a
 * netmask that is not four dotted numbers (INVALID_NETMASK).
 */
package oracle.ops.mgmt.nodeapps;

import oracle.cluster.common.CommonBaseException;

/**
 * A virtual IP address is not valid.
 */
public class VirtualIPException extends CommonBaseException
{
  public VirtualIPException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public VirtualIPException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public VirtualIPException(Throwable cause)
  {
    super(cause);
  }
}
