package oracle.cluster.util;

import oracle.cluster.common.CommonBaseException;

/**
 * A string names no constant of the enumeration it was looked up in.
 */
public class EnumConstNotFoundException extends CommonBaseException
{
  public EnumConstNotFoundException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public EnumConstNotFoundException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public EnumConstNotFoundException(Throwable cause)
  {
    super(cause);
  }
}
