/*
 * Wraps cluster resource stack failures; CRSResource passes its utility, crsctl tool and node
 * lookup errors through the cause-only constructor.
 */
package oracle.cluster.crs;

import oracle.cluster.common.CommonBaseException;

/**
 * A failure reported by the cluster resource stack.
 */
public class CRSException extends CommonBaseException
{
  public CRSException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public CRSException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public CRSException(Throwable cause)
  {
    super(cause);
  }
}
