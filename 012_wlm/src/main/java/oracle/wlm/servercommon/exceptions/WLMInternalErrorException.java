/*
 * Checked WLMException for internal errors; message and cause are built by the base.
 */
package oracle.wlm.servercommon.exceptions;

public class WLMInternalErrorException extends WLMException
{
  private static final long serialVersionUID = 1L;

  public WLMInternalErrorException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
