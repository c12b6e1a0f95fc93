package oracle.cluster.wlm.container.persistence;

import oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment;

/**
 * The stored status of a managed system: whether WLM is enabled for it and how it is deployed.
 */
public class WLMInstanceStatusInfo
{
  private final String m_systemID;
  private boolean m_enabled;
  private WLMDeployment m_deployment;

  public WLMInstanceStatusInfo(String systemID, boolean enabled, WLMDeployment deployment)
  {
    m_systemID = systemID;
    m_enabled = enabled;
    m_deployment = deployment;
  }

  public String getSystemID()
  {
    return m_systemID;
  }

  public boolean isEnabled()
  {
    return m_enabled;
  }

  public void setEnabled(boolean enabled)
  {
    m_enabled = enabled;
  }

  public WLMDeployment getWLMDeployment()
  {
    return m_deployment;
  }

  public void setWLMDeployment(WLMDeployment deployment)
  {
    m_deployment = deployment;
  }
}
