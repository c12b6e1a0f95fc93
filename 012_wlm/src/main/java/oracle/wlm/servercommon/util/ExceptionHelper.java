package oracle.wlm.servercommon.util;

import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMInternalErrorException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

public final class ExceptionHelper
{
  private ExceptionHelper() { }

  /**
   * Keeps the message id and takes the unchecked exception as the cause. An internal error stays
   * an internal error.
   */
  public static WLMException makeChecked(WLMRuntimeException wre)
  {
    if (wre instanceof WLMUncheckedInternalErrorException)
      return new WLMInternalErrorException(wre.getMsgId(), wre);
    return new WLMException(wre.getMsgId(), wre);
  }

  /**
   * Rethrows an unchecked throwable as it is and wraps any other as an internal error.
   */
  public static RuntimeException launderThrowable(Throwable t)
  {
    if (t instanceof RuntimeException)
      throw (RuntimeException) t;
    if (t instanceof Error)
      throw (Error) t;
    throw new WLMUncheckedInternalErrorException("Wlmf-3016", t);
  }
}
