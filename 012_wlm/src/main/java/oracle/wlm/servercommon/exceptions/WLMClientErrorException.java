/*
 * Checked WLMException for client errors; message and cause come from the base.
 */
package oracle.wlm.servercommon.exceptions;

public class WLMClientErrorException extends WLMException
{
  private static final long serialVersionUID = 1L;

  public WLMClientErrorException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
