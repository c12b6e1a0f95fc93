/*
 * Runs the MPA as a WLM service instance. On start it gets an MPA module, either preset through
 * the second constructor or loaded through MPALoader, registers the module's component with the
 * mediator, initializes the mediator, and can also register a test model MBean. The m_Ready flag
 * makes a second start throw. discardMPAService, reached from destroyService or from stopService
 * with freelock true, stops the mediator, unregisters the test MBean and clears the flag. Start,
 * stop and destroy are synchronized on the instance, so they cannot interleave.
 */
package oracle.wlm.dbwlm.mpa;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.modelmbean.ModelMBeanInfo;

import oracle.cluster.wlm.container.framework.WLMCommonInstance;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.mbean.WLMConstants;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.mpa.mbeanimpl.MPATestServiceImpl;
import oracle.wlm.dbwlm.servicemgmt.CRSCluster;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.MBeanHelper;

/**
 * The MPA service that can be started, stopped or destroyed.
 * It loads the MPA module and registers it with the mediator to provide the service.
 */
public class MPA extends WLMCommonInstance
{
  
  /**
   * Leaves m_MPAModule null, so startService loads the module through MPALoader; the server given
   * here is where the test MBean is registered when that is enabled.
   */
  public MPA(WLMMediator wlmMediator, WLMInstanceContext ctxt,
             MBeanServer mbeanServer)
  {
    super(wlmMediator, ctxt) ;
    m_mbeanServer = mbeanServer ;
  }
  
  /*
   * Constructor with a preset MPA module and no MBean server
   */
  public MPA(WLMMediator wlmMediator, WLMInstanceContext ctxt,
             MPAModule mpaModule)
  {
    super(wlmMediator, ctxt) ;
    m_MPAModule = mpaModule;
    // With no MBean server, startService skips the test MBean block, so m_MPATestMBean stays null
    // and discardMPAService never queries a server.
    m_mbeanServer = null;
  }
  
  @Override
  public synchronized void startService() throws WLMException
  {
    if (m_Ready)
    {
      // Not expected.
      throw new WLMUncheckedInternalErrorException("Wlmf-3016") ;
    }

    // The flag is set before loading and init, so if anything below throws it stays true and later
    // startService calls throw Wlmf-3016 until the service is discarded.
    m_Ready = true ;
    String systemID = m_WLMInstanceContext.getSystemID() ;
    // Loads only when no module is set yet, so a preset module is used as is and a module from an
    // earlier start is reused after a discard.
    if (m_MPAModule == null)
      m_MPAModule  = new MPALoader(m_WLMMediator, m_WLMInstanceContext,
                     new CRSCluster(systemID, "")).getMPAModule();
    // The component is registered before m_WLMMediator.init() is called, so the mediator already
    // holds it when init runs.
    m_WLMMediator.registerWLMComponent(m_MPAModule.getWLMComponent());
    
    try
    {
      // A WLMRuntimeException from init goes to handleException. Any WLMException that
      // handleException throws is passed on to the caller of startService.
      m_WLMMediator.init();
    }
    catch (WLMRuntimeException wlmre)
    {
      try
      {
        handleException(wlmre);
      }
      catch (WLMException we)
      {
        throw we;
      }
    }
    
    // Both checks are needed: the context must enable test MBeans, and a server must exist, which
    // it does not when the preset-module constructor was used.
    if (m_WLMInstanceContext.testMBeanEnabled() && m_mbeanServer != null)
    {
      /* Create and register the Test Service MBean */
      MPATestServiceCommonImpl mpaTestServiceCommonImpl =
          new MPATestServiceCommonImpl(this) ;
      MPATestServiceImpl mpaTestServiceImpl =
          new MPATestServiceImpl(mpaTestServiceCommonImpl, getLogger()) ;
      String displayName = "MPA Service for version <"
          + m_WLMInstanceContext.getVersion().toString() + ">" ;
      ModelMBeanInfo mbeanInfo =
                     MBeanHelper.createModelMBeanInfo(displayName,
                                                      mpaTestServiceImpl) ;
      // The name is built from the system ID, the version string and the MPA MBean domain, so each
      // system and version gets its own name.
      ObjectName objectName = 
          MBeanHelper.createMPATestServiceMBeanName(systemID,
              m_WLMInstanceContext.getVersion().toString(),
              WLMConstants.MPA_MBEANS_DOMAIN_NAME.value()) ;
      
      MBeanHelper.createAndRegisterModelMBean(m_mbeanServer,
                             mbeanInfo, mpaTestServiceImpl, objectName) ;
      // Kept so discardMPAService can unregister it; a null value means no test MBean was
      // registered.
      m_MPATestMBean = objectName ;
      
      getLogger().log(WLMLogger.WLMLogLevel.FINER,
          "Created and registered model MBean for" +
          " the MPA Test service.") ;
    }
  } 
  
  MPAModule getMPAModule()
  {
    return m_MPAModule;
  }
  
  public WLMLogger getLogger()
  {
    return m_WLMInstanceContext.getLogger() ;
  }
  
  @Override
  public synchronized void destroyService() throws WLMException
  {
    String systemID = m_WLMInstanceContext.getSystemID() ;
    discardMPAService() ;
    getLogger().log(WLMLogger.WLMLogLevel.FINER,
        "Successfully discarded the MPA service" +
        " for the system <" + systemID + ">.") ;
  }
  
  @Override
  public synchronized void stopService(boolean freelock)
      throws WLMException
  {
    // With freelock false nothing is stopped: the mediator keeps running, the test MBean stays
    // registered, m_Ready stays true and only the message below is logged.
    if (freelock)
        discardMPAService() ;
    
    getLogger().log(WLMLogger.WLMLogLevel.FINER,
        "Successfully stopped the MPA service" +
        " for the system <"
        + m_WLMInstanceContext.getSystemID() + ">.") ;
  }
  
  @Override
  public void disableService() {
  }
  
  /**
   * Discards the MPA service. First stops the mediator and after that
   * unregisters the MBean for the Test service, if it was registered.
   * @throws WLMException
   */
  private void discardMPAService() throws WLMException
  {
    getLogger().entering(getClass().getName(), "discardMPAService") ;
    
    m_WLMMediator.stop() ;
    
    if (m_MPATestMBean != null)
    {
      /* Unregister the Test Service MBean */
      if (!m_mbeanServer.queryMBeans(m_MPATestMBean, null).isEmpty())
      {
        MBeanHelper.unregisterWLMMBean(m_mbeanServer, m_MPATestMBean);
        m_WLMInstanceContext.getLogger().log(WLMLogger.WLMLogLevel.FINEST,
                                             "Unregistered MBean for the MPA Test Service", m_MPATestMBean) ;
        m_MPATestMBean = null ;
      }
    }
    
    // Cleared last, so if stopping the mediator or unregistering throws, the service stays marked
    // ready and startService keeps refusing.
    m_Ready = false ;
    getLogger().exiting(getClass().getName(), "discardMPAService") ;
  }
  
  /**
   * Static, so callers can check whether the MPA can be loaded through MPALoader before any MPA
   * instance exists.
   */
  public static boolean isMPALoadable(WLMLogger logger)
  {
     return MPALoader.isMPAEnabled(logger);
  }
  
  private MPAModule m_MPAModule;      /* MPA module */
  private boolean m_Ready = false ; /* is the service ready for execution */
  private final MBeanServer m_mbeanServer ;
  private ObjectName m_MPATestMBean ;  
}
