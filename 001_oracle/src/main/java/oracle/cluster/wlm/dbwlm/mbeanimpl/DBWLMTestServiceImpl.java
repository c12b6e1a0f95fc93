/*
 * Logs each test request at FINEST and forwards it to DBWLMTestServiceCommonImpl, which steps
 * every single-step component.
 */
package oracle.cluster.wlm.dbwlm.mbeanimpl;

import oracle.cluster.wlm.dbwlm.DBWLMTestServiceCommonImpl;
import oracle.wlm.common.log.WLMLogger;

/**
 * The managed resource of the DBWLM test service MBean.
 */
public class DBWLMTestServiceImpl
{
  private final DBWLMTestServiceCommonImpl m_service;
  private final WLMLogger m_logger;

  public DBWLMTestServiceImpl(DBWLMTestServiceCommonImpl service, WLMLogger logger)
  {
    m_service = service;
    m_logger = logger;
  }

  public void runTask()
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Test service: one step of every task");
    // When single stepping is off, the first periodic component throws, and components after it
    // are not stepped.
    m_service.runTask();
  }

  public void setFreeRunning()
  {
    m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Test service: tasks run free");
    m_service.setFreeRunning();
  }
}
