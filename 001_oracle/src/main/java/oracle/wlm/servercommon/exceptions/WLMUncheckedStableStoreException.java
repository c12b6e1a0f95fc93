package oracle.wlm.servercommon.exceptions;

/**
 * Stable storage could not be read or written.
 */
public class WLMUncheckedStableStoreException extends WLMRuntimeException
{
  private static final long serialVersionUID = 1L;

  public WLMUncheckedStableStoreException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
