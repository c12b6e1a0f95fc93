/*
 * Holds the fixed settings of one instance, given once at construction and only read afterwards.
 * The getters hand the same objects back to every caller. Three methods give fixed answers
 * whatever the constructor got: the initial configuration, the two dynamic property methods, and
 * the GOM and MPA loggers, which are both the main logger.
 */
package oracle.cluster.wlm.container.framework;

import java.util.Collections;
import java.util.Map;

import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.servercommon.datacollection.SensorValueWriter;
import oracle.wlm.servercommon.exceptions.WLMClientErrorException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInstallProblemException;
import oracle.wlm.servercommon.util.DynamicProperty;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.util.TimeSource;

/**
 * The context of a DBWLM or MPA instance. The instance and its MPA share one logger. Sensor values
 * written through it go to the log at FINEST. Dynamic properties are not available from this
 * context and always throw UnsupportedOperationException.
 */
public class WLMInstanceContextImpl implements WLMInstanceContext
{
  private final String m_systemID;
  private final Version m_version;
  private final WLMLogger m_logger;
  private final WLMPersistenceMgr m_persistenceMgr;
  private final TimeSource m_timeSource;
  private final TestHookDispatcher m_testHookDispatcher;
  /**
   * Read by WLMPeriodicComponent.runTask and setFreeRunning, which throw when this is false.
   */
  private final boolean m_singleStepEnabled;
  private final boolean m_testMBeanEnabled;

  public WLMInstanceContextImpl(String systemID, Version version, WLMLogger logger,
      WLMPersistenceMgr persistenceMgr, TimeSource timeSource, TestHookDispatcher testHookDispatcher,
      boolean singleStepEnabled, boolean testMBeanEnabled)
  {
    m_systemID = systemID;
    m_version = version;
    m_logger = logger;
    m_persistenceMgr = persistenceMgr;
    m_timeSource = timeSource;
    m_testHookDispatcher = testHookDispatcher;
    m_singleStepEnabled = singleStepEnabled;
    m_testMBeanEnabled = testMBeanEnabled;
  }

  @Override
  public String getSystemID()
  {
    return m_systemID;
  }

  @Override
  public WLMLogger getLogger()
  {
    return m_logger;
  }

  @Override
  public TestHookDispatcher getTestHookDispatcher()
  {
    return m_testHookDispatcher;
  }

  @Override
  public TimeSource getTimeSource()
  {
    return m_timeSource;
  }

  @Override
  public Map<String, String> getInitialConfig()
  {
    // The map is empty and immutable, so a caller that tries to add to it gets
    // UnsupportedOperationException.
    return Collections.emptyMap();
  }

  @Override
  public boolean singleStepEnabled()
  {
    return m_singleStepEnabled;
  }

  @Override
  public Version getVersion()
  {
    return m_version;
  }

  @Override
  public DynamicProperty getDynamicProperty(String name) throws WLMClientErrorException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public <T> SensorValueWriter<T> getSensorValueWriter(Class<T> type)
  {
    // Each call builds a new writer that stores nothing. A RawDBInstMetrics row is logged as
    // "RawDBInstMetrics: " followed by the row's toString, so whether the values appear at all
    // depends on the logger's level.
    return row -> m_logger.log(WLMLogger.WLMLogLevel.FINEST, type.getSimpleName() + ": " + row);
  }

  @Override
  public void registerDynamicProperty(DynamicProperty property) throws WLMUncheckedInstallProblemException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean testMBeanEnabled()
  {
    return m_testMBeanEnabled;
  }

  @Override
  public WLMPersistenceMgr getPersistenceMgr()
  {
    return m_persistenceMgr;
  }

  @Override
  public WLMLogger getGOMLogger()
  {
    // The same logger object as getLogger and getMPALogger, so GOM, MPA and instance messages all
    // go into one log.
    return m_logger;
  }

  @Override
  public WLMLogger getMPALogger()
  {
    return m_logger;
  }
}
