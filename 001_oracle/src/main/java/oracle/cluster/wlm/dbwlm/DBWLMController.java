/*
 * Builds and starts the instances on web deployment. initialize derives the system ID, stable
 * storage, context and service manager, loads the stored status into a new DBWLM mediator, and
 * starts DBWLM. It then starts MPA on its own mediator when MPA can be loaded. shutdown stops MPA
 * first and DBWLM last. checkHealth polls every component of both mediators for task failures.
 */
package oracle.cluster.wlm.dbwlm;

import java.lang.management.ManagementFactory;
import java.nio.file.Paths;

import javax.management.MBeanServer;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMController;
import oracle.cluster.wlm.container.framework.WLMFactoryContext;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMInstanceContextImpl;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.persistence.WLMFilePersistenceMgr;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.wlm.common.log.WLMCommonLogger;
import oracle.wlm.dbwlm.mpa.MPA;
import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrAssemblyHelper;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrAssemblyHelperImpl;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.util.TestHookDispatcherImpl;
import oracle.wlm.util.TimeSourceImpl;

/**
 * Runs the DBWLM instance of this cluster, and MPA when it is enabled, with their MBeans in the
 * platform MBean server. The system is the cluster, by name; its stable storage is the folder
 * dbwlm/persistence of the QoS directory.
 */
public class DBWLMController extends WLMController
{
  private DBWLM m_DBWLM;
  /**
   * Stays null, along with m_MPAMediator, when MPA is not loadable; shutdown and checkHealth check
   * for that.
   */
  private MPA m_MPA;
  private WLMMediator m_DBWLMMediator;
  private WLMMediator m_MPAMediator;

  public DBWLMController(WLMFactoryContext factoryCtx)
  {
    super(factoryCtx);
  }

  @Override
  public void initialize() throws WLMException
  {
    try
    {
      ServiceMgrAssemblyHelper assemblyHelper = new ServiceMgrAssemblyHelperImpl();
      // The cluster name is the system ID, so it names the subfolder of stable storage used for
      // this cluster.
      String systemID = assemblyHelper.getClusterName();
      WLMPersistenceMgr persistenceMgr = new WLMFilePersistenceMgr(
          Paths.get(WLMCommonLogger.getQosLoggingDir(), "dbwlm", "persistence"));
      // The last two arguments turn off single stepping and the test MBean. The periodic
      // components' runTask and setFreeRunning therefore throw under this context.
      WLMInstanceContext ctx = new WLMInstanceContextImpl(systemID, m_WLMFactoryContext.getVersion(),
          m_WLMFactoryContext.getLogger(), persistenceMgr, new TimeSourceImpl(), new TestHookDispatcherImpl(),
          false, false);
      ServiceManager serviceManager = assemblyHelper.getServiceMgr(ctx);
      MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
      // The stored status is read before DBWLM is built, so the mediator already carries the
      // enabled flag and deployment. With no status file this gives enabled and MEASURE.
      WLMInstanceStatusInfo status = persistenceMgr.loadManagedSystemInfo(systemID);
      m_DBWLMMediator = new DBWLMMediator(serviceManager);
      m_DBWLMMediator.setStatus(status.isEnabled(), status.getWLMDeployment());
      m_DBWLM = new DBWLM(m_DBWLMMediator, ctx, mbs);
      m_DBWLM.startService();
      if (MPA.isMPALoadable(ctx.getLogger()))
      {
        // MPA shares the context and service manager but gets a plain mediator whose status is
        // never loaded, so it keeps the defaults enabled and MEASURE.
        m_MPAMediator = new WLMMediator(serviceManager);
        m_MPA = new MPA(m_MPAMediator, ctx, mbs);
        m_MPA.startService();
      }
    }
    catch (Exception e)
    {
      handleException(e);
    }
  }

  /**
   * Stops MPA and DBWLM, and discards their MBeans and components.
   */
  @Override
  public void shutdown() throws WLMException
  {
    try
    {
      // The finally stops DBWLM even when stopping MPA throws. If both throw, the exception from
      // DBWLM is the one that leaves, replacing MPA's.
      if (m_MPA != null)
        m_MPA.stopService(true);
    }
    finally
    {
      if (m_DBWLM != null)
        m_DBWLM.stopService(true);
    }
  }

  /**
   * Throws the failure of any task of DBWLM or MPA.
   */
  @Override
  public void checkHealth()
  {
    // DBWLM components are checked before MPA's, in registration order. The first failure thrown
    // ends the check, so later components are not checked.
    for (WLMMediator mediator : new WLMMediator[] { m_DBWLMMediator, m_MPAMediator })
      if (mediator != null)
        for (WLMComponent c : mediator.getWLMComponents())
          c.assertStillOK();
  }
}
