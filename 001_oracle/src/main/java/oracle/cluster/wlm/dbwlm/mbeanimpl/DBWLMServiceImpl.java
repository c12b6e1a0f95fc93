/*
 * Passes MBean operations to a WLMServiceCommon, logging enable and disable requests at INFO
 * first. Deployments cross the MBean as enum names in both directions.
 */
package oracle.cluster.wlm.dbwlm.mbeanimpl;

import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;
import oracle.wlm.common.log.WLMLogger;

/**
 * The managed resource of the DBWLM service MBean; deployments go by name (NONE, MEASURE, MANAGE).
 */
public class DBWLMServiceImpl
{
  private final WLMServiceCommon m_service;
  private final WLMLogger m_logger;

  public DBWLMServiceImpl(WLMServiceCommon service, WLMLogger logger)
  {
    m_service = service;
    m_logger = logger;
  }

  public void enable(String deployment)
  {
    m_logger.log(WLMLogger.WLMLogLevel.INFO, "Enabling DBWLM to " + deployment);
    // valueOf is case-sensitive, so "manage" throws IllegalArgumentException after the log line
    // but before the service is touched.
    m_service.enableService(WLMDeployment.valueOf(deployment));
  }

  public void disable()
  {
    m_logger.log(WLMLogger.WLMLogLevel.INFO, "Disabling DBWLM");
    m_service.disableService();
  }

  public boolean isEnabled()
  {
    return m_service.isEnabled();
  }

  public String getDeployment()
  {
    // Reports the deployment the service holds in memory, as its enum name.
    return m_service.getWLMDeployment().name();
  }
}
