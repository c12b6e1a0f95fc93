package oracle.cluster.cmdtools;

import oracle.cluster.common.ManageableEntityException;

/**
 * A command-line tool failed to run or reported an error (or, when isWarning() is true, a
 * warning). The message carries the tool's own error text.
 */
public class CmdToolUtilException extends ManageableEntityException
{
  private final boolean m_isWarning;

  public CmdToolUtilException(Throwable cause)
  {
    super(cause);
    m_isWarning = false;
  }

  public CmdToolUtilException(String msgId, Object... args)
  {
    this(false, msgId, null, args);
  }

  public CmdToolUtilException(String msgId, Throwable cause, Object... args)
  {
    this(false, msgId, cause, args);
  }

  public CmdToolUtilException(boolean isWarning, String msgId, Throwable cause, Object... args)
  {
    super(msgId, cause, args);
    m_isWarning = isWarning;
  }

  public boolean isWarning()
  {
    return m_isWarning;
  }
}
