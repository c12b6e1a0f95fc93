/*
 * Managed resource behind the MPA test MBean: each operation writes a FINEST log line and then
 * forwards to MPATestServiceCommonImpl, which drives the MPA component.
 */
package oracle.wlm.dbwlm.mpa.mbeanimpl;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.mpa.MPATestServiceCommonImpl;

/**
 * The managed resource of the MPA test service MBean.
 */
public class MPATestServiceImpl
{
  private final MPATestServiceCommonImpl m_service;
  private final WLMLogger m_logger;

  public MPATestServiceImpl(MPATestServiceCommonImpl service, WLMLogger logger)
  {
    m_service = service;
    m_logger = logger;
  }

  public void runTask()
  {
    // The line is logged before the call, so the request shows in the log even when the step
    // itself throws.
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "MPA test service: one step");
    m_service.runTask();
  }

  public void setFreeRunning()
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "MPA test service: runs free");
    m_service.setFreeRunning();
  }
}
