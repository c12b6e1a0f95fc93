package oracle.cluster.wlm.container.framework;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;
import oracle.wlm.servercommon.util.ExceptionHelper;

/**
 * Base of the controllers the container starts, probes and stops.
 */
public abstract class WLMController
{
  protected final WLMFactoryContext m_WLMFactoryContext;

  public WLMController(WLMFactoryContext factoryCtx)
  {
    m_WLMFactoryContext = factoryCtx;
  }

  public abstract void initialize() throws WLMException;

  public abstract void shutdown() throws WLMException;

  public abstract void checkHealth();

  /**
   * Logs the exception and always throws it on as a WLMException.
   */
  protected void handleException(Exception e) throws WLMException
  {
    m_WLMFactoryContext.getLogger().log(WLMLogger.WLMLogLevel.SEVERE, "WLM controller error", e);
    if (e instanceof WLMException)
      throw (WLMException) e;
    if (e instanceof WLMRuntimeException)
      throw ExceptionHelper.makeChecked((WLMRuntimeException) e);
    throw new WLMException("Wlmf-3016", e);
  }
}
