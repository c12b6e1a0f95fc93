package oracle.wlm.servercommon.exceptions;

import java.util.Arrays;

/**
 * Checked base of the WLM exceptions. The message is the message id followed by the arguments; a
 * Throwable as the last argument becomes the cause.
 */
public class WLMException extends Exception
{
  private static final long serialVersionUID = 1L;
  private final String m_msgId;

  public WLMException(String msgId, Object... args)
  {
    super(WLMRuntimeException.format(msgId, args), WLMRuntimeException.cause(args));
    m_msgId = msgId;
  }

  public String getMsgId()
  {
    return m_msgId;
  }

  static String argsText(Object[] args)
  {
    return args == null || args.length == 0 ? "" : " " + Arrays.toString(args);
  }
}
