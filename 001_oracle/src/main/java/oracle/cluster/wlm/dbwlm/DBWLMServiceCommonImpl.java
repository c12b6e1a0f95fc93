/*
 * Connects the DBWLM service operations to the mediator and stable storage. Enabling writes the
 * new status, updates the mediator and starts it. Disabling calls DBWLM's own disable and then
 * marks the mediator disabled with deployment NONE. The two getters report the mediator's state,
 * not the stored one.
 */
package oracle.cluster.wlm.dbwlm;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;

/**
 * The DBWLM service: enabling stores the status and starts the instance's components; disabling
 * stores it and stops them.
 */
public class DBWLMServiceCommonImpl implements WLMServiceCommon
{
  private final DBWLMMediator m_mediator;
  private final WLMInstanceContext m_ctx;
  private final DBWLM m_DBWLM;

  public DBWLMServiceCommonImpl(DBWLMMediator mediator, WLMInstanceContext ctx, DBWLM dbwlm)
  {
    m_mediator = mediator;
    m_ctx = ctx;
    m_DBWLM = dbwlm;
  }

  @Override
  public void enableService(WLMDeployment deployment)
  {
    WLMPersistenceMgr pm = m_ctx.getPersistenceMgr();
    // The stored status is written before start, so if start throws, the disk still says enabled
    // with the new deployment.
    WLMInstanceStatusInfo info = pm.loadManagedSystemInfo(m_ctx.getSystemID());
    info.setEnabled(true);
    info.setWLMDeployment(deployment);
    pm.storeManagedSystemInfo(info);
    m_mediator.setStatus(true, deployment);
    // start returns at once when the mediator is running, so enabling a running instance only
    // changes the deployment; the components are not restarted.
    m_mediator.start();
  }

  @Override
  public void disableService()
  {
    m_DBWLM.disableService();
    m_mediator.setStatus(false, WLMDeployment.NONE);
  }

  @Override
  public boolean isEnabled()
  {
    return m_mediator.isEnabled();
  }

  @Override
  public WLMDeployment getWLMDeployment()
  {
    return m_mediator.getWLMDeployment();
  }
}
