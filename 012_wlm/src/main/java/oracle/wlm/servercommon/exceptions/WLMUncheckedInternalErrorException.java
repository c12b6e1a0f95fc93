package oracle.wlm.servercommon.exceptions;

/**
 * An internal fault; made checked it becomes a WLMInternalErrorException, which counts as fatal.
 */
public class WLMUncheckedInternalErrorException extends WLMRuntimeException
{
  private static final long serialVersionUID = 1L;

  public WLMUncheckedInternalErrorException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
