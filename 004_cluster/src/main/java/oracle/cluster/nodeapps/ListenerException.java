/*
 * Listener turns failures to read its resource attributes, and to resolve the host names in
 * ADDRESSES, into this exception through the cause-only constructor.
 */
package oracle.cluster.nodeapps;

import oracle.cluster.common.CommonBaseException;

/**
 * A listener could not be queried or configured.
 */
public class ListenerException extends CommonBaseException
{
  public ListenerException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public ListenerException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public ListenerException(Throwable cause)
  {
    super(cause);
  }
}
