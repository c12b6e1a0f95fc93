/*
 * Unchecked exception for an infrastructure problem; it passes its message id and arguments
 * unchanged to WLMRuntimeException.
 */
package oracle.wlm.servercommon.exceptions;

public class WLMUncheckedInfrastructureProblemException extends WLMRuntimeException
{
  private static final long serialVersionUID = 1L;

  public WLMUncheckedInfrastructureProblemException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
