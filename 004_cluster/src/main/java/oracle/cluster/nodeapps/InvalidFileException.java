package oracle.cluster.nodeapps;

import oracle.cluster.common.CommonBaseException;

/**
 * A configuration file is missing or holds a value that is not valid.
 */
public class InvalidFileException extends CommonBaseException
{
  public InvalidFileException(String msgId, Object... args)
  {
    super(msgId, args);
  }

  public InvalidFileException(String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
  }

  public InvalidFileException(Throwable cause)
  {
    super(cause);
  }
}
