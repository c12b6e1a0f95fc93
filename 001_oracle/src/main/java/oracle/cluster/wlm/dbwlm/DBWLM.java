/*
 * Runs one DBWLM instance through its lifecycle on top of a mediator and an instance context.
 * startService loads persisted instance information and builds the history, database runtime,
 * rules engine and auto-action components. It registers them with the mediator, initializes the
 * mediator, and then exposes a service facade as a JMX model MBean, plus a test MBean when
 * enabled. stopService stops the mediator and can discard the instance; destroyService refuses
 * while the mediator runs. Discarding unregisters the MBeans, shuts the mediator down and allows a
 * later start. The lifecycle methods synchronize on the instance, so starts, stops and discards do
 * not interleave.
 */
package oracle.cluster.wlm.dbwlm;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;

import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMServiceCommon;
import oracle.cluster.wlm.container.mbean.WLMConstants;
import oracle.cluster.wlm.container.persistence.PasswdFetcher;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.cluster.wlm.dbwlm.mbeanimpl.DBWLMServiceImpl;
import oracle.cluster.wlm.dbwlm.mbeanimpl.DBWLMTestServiceImpl;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.common.log.WLMLogger.WLMLogLevel;
import oracle.wlm.dbwlm.dbruntime.DBConnectionProvider;
import oracle.wlm.dbwlm.dbruntime.DBConnectionProviderImpl;
import oracle.wlm.dbwlm.dbruntime.DBRuntime;
import oracle.wlm.dbwlm.dbruntime.DbrtGIMRConnectionProviderImpl;
import oracle.wlm.dbwlm.dbruntime.RawDBInstMetrics;
import oracle.wlm.dbwlm.gimr.GimrAdapter;
import oracle.wlm.dbwlm.history.History;
import oracle.wlm.dbwlm.history.HistoryConnectionProviderImpl;
import oracle.wlm.dbwlm.servicemgmt.CRSCluster;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMIncorrectStateException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedStableStoreException;
import oracle.wlm.servercommon.rulesengine.AutoActions;
import oracle.wlm.servercommon.rulesengine.DBWLMRulesEngine;
import oracle.wlm.servercommon.util.MBeanHelper;
import oracle.wlm.servercommon.util.TestHookLocation;

public class DBWLM extends WLMCommonInstance
{
  /**
   * Set at the very start of startService and cleared only by discardDBWLMService. A second start
   * without a discard throws Wlmf-3016, and so does a retry after a start that threw partway.
   */
  private boolean m_Ready;

  /**
   * Null until startService runs; getDBWLMServiceCommonImpl casts it back to the concrete type.
   */
  private WLMServiceCommon m_WLMServiceCommon = null;
  /**
   * Created only when test MBeans are enabled, so its getter can return null.
   */
  private DBWLMTestServiceCommonImpl m_DBWLMTestServiceCommon = null;
  private DBWLMServiceImpl m_DBWLMServiceImpl = null;
  private DBWLMRulesEngine m_DBWLMRulesEngine = null;
  /**
   * These component fields are null-checked in startService, so each component is built and
   * registered with the mediator once. Discarding does not reset them, so a restart reuses the
   * same objects without registering them again.
   */
  private DBRuntime  m_DBWLMDBRuntime = null;
  private AutoActions m_AutoActions = null;
  private History m_DBWLMHistory = null;
  private final MBeanServer m_MBeanServer;
  /**
   * Name of the registered service MBean; null before registration and after it is unregistered.
   */
  private ObjectName m_DBWLMMBean = null;
  private ObjectName m_DBWLMTestMBean = null;

  public DBWLM(WLMMediator mediator, WLMInstanceContext ctxt, MBeanServer server)
  {
    super(mediator, ctxt);
    m_Ready = false;
    m_MBeanServer = server;
  }    
  
  
  @Override
  synchronized public void startService()throws WLMException
  {
    final String systemID = m_WLMInstanceContext.getSystemID();
    // Create a convenience reference to the persistence manager.
    WLMPersistenceMgr wlmPersistenceMgr = m_WLMInstanceContext.getPersistenceMgr();

    
    // for test
    m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.DBWLMStartUp_1, this, new Object[0]);
    
    // Assert the instance has not started.
    if (m_Ready)
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    // Marked ready before any component is built, so failures later in startup leave the flag set.
    m_Ready = true;
    

    // A stable-store failure while loading is passed to handleException. If that call throws, the
    // exception is dropped and startup continues without persisted data.
    try
    {
      // See if we haven't saved a policy set yet.
      wlmPersistenceMgr.loadInstanceInfo(systemID);
      
      // Whether a policy set was found only changes what is logged.
      boolean psStored =
        (wlmPersistenceMgr.getCachedPolicySetHelper() != null);
      if (!psStored)
      {
        getLogger().log(WLMLogLevel.INFO, 
            "No policyset in persistent storage at startup");
      }
      else
      {
        getLogger().log(WLMLogLevel.INFO,
            wlmPersistenceMgr.getCachedPolicySetHelper()
              .getPolicySetFormattedString());
      }
    } catch (WLMUncheckedStableStoreException wusse) {
      try
      {
        handleException(wusse);
      }
      catch (WLMException e)
      {
        /**
         * @todo What to do with an exception which is thrown and caught?  Or
         * does handleException never decide to throw the exception?
         */
      }
    }
    // The History component will be registered with the mediator.  So
    // create here once and only once.
    if (m_DBWLMHistory == null)
    {
      // History gets its own adapter, passed as both of the provider's first two arguments. The
      // database runtime creates a separate one below.
      GimrAdapter adapter = new GimrAdapter(m_WLMInstanceContext.getTestHookDispatcher(),
          m_WLMInstanceContext.getLogger());
      HistoryConnectionProviderImpl historyConnProvider =
        new HistoryConnectionProviderImpl(adapter, adapter, 
            m_WLMInstanceContext.getLogger(),
        m_WLMInstanceContext.getTimeSource(),
        m_WLMInstanceContext.getTestHookDispatcher());
      m_DBWLMHistory = new History(m_WLMMediator, m_WLMInstanceContext,
          historyConnProvider);
      m_WLMMediator.registerWLMComponent(m_DBWLMHistory);
    }

    // TODO: Separate GIMR initialization out from this.
    // The DBRuntime component will be registered with the mediator.
    // So create here once and only once.
    if (m_DBWLMDBRuntime == null)
    {
      // The cast requires the persistence manager to also implement PasswdFetcher; otherwise
      // startup fails with a ClassCastException.
      DBConnectionProvider dbConnProvider =
          new DBConnectionProviderImpl((PasswdFetcher) wlmPersistenceMgr,
              m_WLMInstanceContext.getLogger(),
              m_WLMInstanceContext.getInitialConfig(),
              m_WLMInstanceContext.getTimeSource(),
              m_WLMInstanceContext.getTestHookDispatcher(),
              m_WLMInstanceContext.getSensorValueWriter(RawDBInstMetrics.class));
      GimrAdapter adapter = new GimrAdapter(m_WLMInstanceContext.getTestHookDispatcher(),
          m_WLMInstanceContext.getLogger());
      DbrtGIMRConnectionProviderImpl mgmtdbConnProvider =
        new DbrtGIMRConnectionProviderImpl(adapter, adapter,
            m_WLMInstanceContext.getLogger(), m_WLMInstanceContext.getTimeSource(),
            m_WLMInstanceContext.getTestHookDispatcher());

      m_DBWLMDBRuntime =
          new DBRuntime(m_WLMMediator,
              m_WLMInstanceContext, dbConnProvider,
              mgmtdbConnProvider);
      m_WLMMediator.registerWLMComponent(m_DBWLMDBRuntime);
    }

    // The DBWLMRulesEngine component will be registered with the mediator.  
    // So do this here once and only once.
    if (m_DBWLMRulesEngine == null)
    {
      m_DBWLMRulesEngine = new DBWLMRulesEngine(m_WLMMediator,
        m_WLMInstanceContext, new CRSCluster(m_WLMInstanceContext.getSystemID(), ""));
      // TODO make only production code to be executed in startup
      m_WLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.DBWLMStartUp_2, this, new Object[]{m_DBWLMRulesEngine});
      
      m_WLMMediator.registerWLMComponent(m_DBWLMRulesEngine);
    }

    // The AutoActions component will be registered with the mediator.  
    // So do this here once and only once.
    if (m_AutoActions == null)
    {
      m_AutoActions =
          new AutoActions(m_WLMMediator,
          m_WLMInstanceContext);
      m_WLMMediator.registerWLMComponent(m_AutoActions);
    }
    // has to be at the end of starting all components
    try
    {
      // A WLMRuntimeException is passed to handleException. Any other exception leaves
      // startService with the components registered and m_Ready already true.
      m_WLMMediator.init();
    }
    catch (WLMRuntimeException wlmre)
    {
      try
      {
        handleException(wlmre);
      }
      catch (WLMException e)
      {
        // Ignored so that the service startup continues.
      }
    }

    // This requires the mediator given to the constructor to be a DBWLMMediator.
    m_WLMServiceCommon = new DBWLMServiceCommonImpl((DBWLMMediator)m_WLMMediator, m_WLMInstanceContext,this);
    // m_AutoActions is non-null here, because it was either just created above or kept from an
    // earlier start.
    m_AutoActions.setWLMServiceCommon((DBWLMServiceCommonImpl)m_WLMServiceCommon);
    m_DBWLMServiceImpl = new DBWLMServiceImpl (
                                m_WLMServiceCommon, getLogger());
    
    String buffer;
    buffer = "DBWLM Service MBean for version <" +
            m_WLMInstanceContext.getVersion().toString() +
            ">";

    ModelMBeanInfo mbeanInfo = MBeanHelper.createModelMBeanInfo(
                                             buffer,
                                             m_DBWLMServiceImpl);
    getLogger().log(WLMLogLevel.FINER,
                    "Successfully created the ModelMBeanInfo for the WLM " +
                    "service object.");

    ObjectName on = MBeanHelper.createWLMServiceMBeanName(
                                  systemID,
                                  m_WLMInstanceContext.getVersion().toString(),
                                  WLMConstants.DBWLMMBEANSDOMAINNAME.value());

    MBeanHelper.createAndRegisterModelMBean(m_MBeanServer,
                                              mbeanInfo,
                                              m_DBWLMServiceImpl,
                                              on);
    getLogger().log(WLMLogLevel.FINER,
                    "Created the modelmbean for the WLM service.");
    // The name is stored only after registration succeeds, so discarding never tries to unregister
    // a name that was never registered.
    m_DBWLMMBean = on;
    m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINE,
                                "Registered the DBWLM MBean for the system <" +
                                systemID + "> of the version <" +
                                m_WLMInstanceContext.getVersion().toString() +
                                ">." ,
                                on);
    getLogger().log(WLMLogLevel.FINER,
                    "Started the DBWLM service for the system <" + systemID + ">.");

    // Register the test mbeans if it has been enabled.
    if (m_WLMInstanceContext.testMBeanEnabled())
    {
      // The test facade gets the same mediator, context and instance as the main facade.
      m_DBWLMTestServiceCommon = new DBWLMTestServiceCommonImpl(
          (DBWLMMediator)m_WLMMediator, m_WLMInstanceContext,this);

      DBWLMTestServiceImpl testService;
      testService = new DBWLMTestServiceImpl (m_DBWLMTestServiceCommon, getLogger());

      buffer = "DBWLM Test Service MBean for version <" +
              m_WLMInstanceContext.getVersion().toString() +
              ">";

      mbeanInfo = MBeanHelper.createModelMBeanInfo(buffer, testService);
      getLogger().log(WLMLogLevel.FINER,
                      "Successfully created the ModelMBeanInfo for the WLM " +
                      "Test service object.");

      on = MBeanHelper.createWLMTestServiceMBeanName(
                            systemID,
                            m_WLMInstanceContext.getVersion().toString(),
                            WLMConstants.DBWLMMBEANSDOMAINNAME.value());

      MBeanHelper.createAndRegisterModelMBean(m_MBeanServer,
                                                mbeanInfo,
                                                testService,
                                                on);
      // Recorded so that discardDBWLMService can unregister the test MBean.
      m_DBWLMTestMBean = on;
      getLogger().log(WLMLogLevel.FINER,
                      "Created the modelmbean for the WLM Test service.");
    }
  }

  /**
   * @return the logger of the instance context
   */
  public WLMLogger getLogger()
  {
    return m_WLMInstanceContext.getLogger();
  }


  /**
   * Returns null before startService has run.
   */
  public DBWLMServiceCommonImpl getDBWLMServiceCommonImpl()
  {
    return (DBWLMServiceCommonImpl) m_WLMServiceCommon;
  }

  public DBWLMTestServiceCommonImpl getDBWLMTestServiceCommonImpl()
  {
    return m_DBWLMTestServiceCommon;
  }

  synchronized public void destroyService() throws WLMException
  {
    String systemID = m_WLMInstanceContext.getSystemID();
    // Discarding while the mediator runs is refused with Wlmd-2011. stopService(true) avoids this
    // by stopping the mediator before discarding.
    if (m_WLMMediator.isRunning())
    {
      getLogger().log(WLMLogLevel.WARNING,
          "The enabled DBWLM instance for the system <" + systemID +
          "> cannot be discarded.");

      throw new WLMIncorrectStateException("Wlmd-2011", systemID);
    }
    discardDBWLMService();
    getLogger().log(WLMLogLevel.FINER,
        "Successfully discarded the WLM service for the system <" +
        systemID + ">.");
  }

  synchronized public void stopService(boolean discard) throws WLMException
  {
    // The mediator stops even when discard is false, and stopping comes before discarding.
    m_WLMMediator.stop();
    if(discard)
    {
      discardDBWLMService();
    }
    getLogger().log(WLMLogLevel.FINER,
        "Successfully stopped the WLM service for the system <" +
        m_WLMInstanceContext.getSystemID() + ">.");
  }

  /**
   * Persists enabled=false and deployment NONE for this system, then stops the mediator. The log
   * message reads the mediator's own enabled and deployment values, not the status just stored.
   */
  public void disableService()
  {
    try
    {
      // TODO: Shouldn't this be called setEnabled so that set method is
      // associated with storing info in persistent storage?
      String systemID = m_WLMInstanceContext.getSystemID();
      WLMPersistenceMgr persistenceMgr = m_WLMInstanceContext.getPersistenceMgr();
      WLMInstanceStatusInfo statusInfo =
          persistenceMgr.loadManagedSystemInfo(systemID);
      statusInfo.setEnabled(false);
      statusInfo.setWLMDeployment(WLMServiceCommon.WLMDeployment.NONE);
      persistenceMgr.storeManagedSystemInfo(statusInfo);
      getLogger()
      .log(WLMLogLevel.FINE,
          "Stored the enabled flag <" +
          m_WLMMediator.isEnabled() + "> and deployment <" +
          m_WLMMediator.getWLMDeployment() +
          "> for this system <" + systemID + "> in persistent storage.");
    }
    finally
    {
      // In a finally block, so the mediator stops even when loading or storing the status throws.
      m_WLMMediator.stop();
    }
  }

  private void discardDBWLMService() throws WLMException {
    getLogger().entering(this.getClass().getName(), "shutdownDBWLMService");
    String systemID = m_WLMInstanceContext.getSystemID();
    
    // Unregister the MBeans that belong to this service.
    if (   m_DBWLMMBean !=null
        && !m_MBeanServer.queryMBeans(m_DBWLMMBean, null).isEmpty())
    {
      MBeanHelper.unregisterWLMMBean(m_MBeanServer, m_DBWLMMBean);
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST,
          "Unregistered MBean", m_DBWLMMBean);
      m_DBWLMMBean = null;
    }
    else
    {
      getLogger().log(WLMLogLevel.FINER,
        "MBean " + m_DBWLMMBean +
        " has already been unregistered. Ignoring.");
    }

    // Unlike the service MBean, a missing test MBean is skipped without logging.
    if (   m_DBWLMTestMBean != null 
        && !m_MBeanServer.queryMBeans(m_DBWLMTestMBean, null).isEmpty())
    {
      MBeanHelper.unregisterWLMMBean(m_MBeanServer, m_DBWLMTestMBean);
      m_WLMInstanceContext.getLogger().log(WLMLogLevel.FINEST,
          "Unregistered Test MBean", m_DBWLMTestMBean);
      m_DBWLMTestMBean = null;
    }
    getLogger().log(WLMLogLevel.FINER,
        "Unregistered the MBeans that belong to the DBWLM service of the " +
        "system <" + systemID + ">");

    // Shutdown the mediator.  This is the very last thing to do.
    // Do NOT do anything in the instance that requires the mediator after this.
    m_WLMMediator.shutdown();
    // Cleared last so that startService can run again, which reuses the components kept in the
    // fields.
    m_Ready = false;
  }

  
  /**
   * @return the m_DBWLMMBean
   */
  ObjectName getMBeanServiceName()
  {
    // Package-private; null when the service MBean is not registered.
    return m_DBWLMMBean;
  }
}
