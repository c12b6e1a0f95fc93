/*
 * Gives the services a WLM instance runs their shared state and one way to report failures. It
 * keeps the mediator and instance context given at construction and declares the start, stop,
 * destroy and disable steps that subclasses implement. handleException turns any caught exception
 * into a logged WLMException, so subclasses can wrap whole steps in one catch.
 */
package oracle.cluster.wlm.container.framework;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;
import oracle.wlm.servercommon.util.ExceptionHelper;

/**
 * Base of the services a WLM instance runs on its mediator.
 */
public abstract class WLMCommonInstance
{
  protected final WLMMediator m_WLMMediator;
  protected final WLMInstanceContext m_WLMInstanceContext;

  public WLMCommonInstance(WLMMediator mediator, WLMInstanceContext ctxt)
  {
    m_WLMMediator = mediator;
    m_WLMInstanceContext = ctxt;
  }

  public abstract void startService() throws WLMException;

  public abstract void stopService(boolean discard) throws WLMException;

  public abstract void destroyService() throws WLMException;

  public abstract void disableService();

  /**
   * Logs the exception and always throws it on as a WLMException.
   */
  protected void handleException(Exception e) throws WLMException
  {
    // The SEVERE entry is written before any rethrow, so every failure path leaves a log line
    // naming the system ID, whatever exception type follows.
    m_WLMInstanceContext.getLogger().log(WLMLogger.WLMLogLevel.SEVERE,
        "WLM service error for the system <" + m_WLMInstanceContext.getSystemID() + ">", e);
    if (e instanceof WLMException)
      throw (WLMException) e;
    // A WLMRuntimeException is converted to its checked form by ExceptionHelper. Anything else is
    // wrapped with code Wlmf-3016 and keeps the original as its cause.
    if (e instanceof WLMRuntimeException)
      throw ExceptionHelper.makeChecked((WLMRuntimeException) e);
    throw new WLMException("Wlmf-3016", e);
  }
}
