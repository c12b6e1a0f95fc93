/*
 * Unchecked install-problem exception, built like WLMRuntimeException from a message id and
 * arguments.
 */
package oracle.wlm.servercommon.exceptions;

public class WLMUncheckedInstallProblemException extends WLMRuntimeException
{
  private static final long serialVersionUID = 1L;

  public WLMUncheckedInstallProblemException(String msgId, Object... args)
  {
    super(msgId, args);
  }
}
