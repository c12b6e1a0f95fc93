package oracle.wlm.servercommon.exceptions;

/**
 * The object is not in a state that allows the request.
 */
public class WLMIncorrectStateException extends WLMException
{
  private static final long serialVersionUID = 1L;

  public WLMIncorrectStateException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
