/*
 * Unchecked exception whose message is the message id followed by the text WLMException.argsText
 * builds from the arguments. The id stays readable through getMsgId. If the last argument is a
 * Throwable it becomes the cause: arguments ("x", ioe) give the cause ioe, while no arguments give
 * none.
 */
package oracle.wlm.servercommon.exceptions;

/**
 * Unchecked base of the WLM exceptions; message as in WLMException.
 */
public class WLMRuntimeException extends RuntimeException
{
  private static final long serialVersionUID = 1L;
  private final String m_msgId;

  public WLMRuntimeException(String msgId, Object... args)
  {
    super(format(msgId, args), cause(args));
    m_msgId = msgId;
  }

  public String getMsgId()
  {
    return m_msgId;
  }

  static String format(String msgId, Object[] args)
  {
    return msgId + WLMException.argsText(args);
  }

  static Throwable cause(Object[] args)
  {
    return args != null && args.length > 0 && args[args.length - 1] instanceof Throwable
        ? (Throwable) args[args.length - 1] : null;
  }
}
