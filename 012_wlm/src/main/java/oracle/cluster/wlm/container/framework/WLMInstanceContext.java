/*
 * Interface through which a WLM instance's components reach shared services: the system id,
 * loggers, clock, test hooks, initial configuration, dynamic properties, sensor writers and stable
 * store.
 */
package oracle.cluster.wlm.container.framework;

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
 * What a WLM instance hands to its components.
 */
public interface WLMInstanceContext
{
  public String getSystemID();

  public WLMLogger getLogger();

  public TestHookDispatcher getTestHookDispatcher();

  public TimeSource getTimeSource();

  public Map<String, String> getInitialConfig();

  public boolean singleStepEnabled();

  public Version getVersion();

  public DynamicProperty getDynamicProperty(String name) throws WLMClientErrorException;

  public <T> SensorValueWriter<T> getSensorValueWriter(Class<T> type);

  /**
   * The declared exception is unchecked, so a caller is not forced to catch it.
   */
  public void registerDynamicProperty(DynamicProperty property) throws WLMUncheckedInstallProblemException;

  public boolean testMBeanEnabled();

  public WLMPersistenceMgr getPersistenceMgr();

  /**
   * A logger kept apart from getLogger(), as is getMPALogger() below.
   */
  public WLMLogger getGOMLogger();

  public WLMLogger getMPALogger();
}
