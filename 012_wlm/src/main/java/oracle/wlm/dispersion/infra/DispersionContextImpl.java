/*
 * Holds the identity, version, logger, time source, test hook dispatcher and single-step flag
 * handed to dispersion components, and serves initial configuration from the shared
 * DispersionConfig cache. All values are fixed at construction and the getters return them
 * unchanged.
 */
package oracle.wlm.dispersion.infra;

import java.util.Map;

import oracle.cluster.wlm.container.framework.Version;
import oracle.cluster.wlm.container.persistence.WLMPersistenceMgr;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.config.DispersionConfig;
import oracle.wlm.servercommon.datacollection.SensorValueWriter;
import oracle.wlm.servercommon.exceptions.WLMClientErrorException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInstallProblemException;
import oracle.wlm.servercommon.util.DynamicProperty;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.servercommon.util.TestHookDispatcherImpl;
import oracle.wlm.util.TimeSource;

public class DispersionContextImpl implements DispersionContext
{
    /**
     * Set once in a constructor and returned as is; the controller supplies the cluster name
     * obtained from the service-manager assembly helper.
     */
    private final String m_systemId;
    private final Version m_version;
    private final WLMLogger m_logger;
    private final TimeSource m_timeSource;
    private final TestHookDispatcher m_thd;
    /**
     * False unless set through the six-argument constructor.
     */
    private final boolean m_singleStepEnabled;

    /**
     * Creates its own TestHookDispatcherImpl and turns single stepping off.
     */
    public DispersionContextImpl(String systemId, Version version, WLMLogger logger, TimeSource timeSource)
    {
        m_systemId = systemId;
        m_version = version;
        m_logger = logger;
        m_timeSource = timeSource;
        m_thd = new TestHookDispatcherImpl();
        m_singleStepEnabled = false;
    }

    /**
     * Lets the caller supply the hook dispatcher and single-step flag; both are stored exactly as
     * given, null included.
     */
    public DispersionContextImpl(String systemId, Version version, WLMLogger logger, TimeSource timeSource,
                                 TestHookDispatcher thd, boolean singleStepEnabled)
    {
        m_systemId = systemId;
        m_version = version;
        m_logger = logger;
        m_timeSource = timeSource;
        m_thd = thd;
        m_singleStepEnabled = singleStepEnabled;
    }
    
    @Override
    public String getSystemID()
    {
        return m_systemId;
    }

    @Override
    public WLMLogger getLogger()
    {
        return m_logger;
    }

    @Override
    public TestHookDispatcher getTestHookDispatcher()
    {
        return m_thd;
    }

    public Version getVersion()
    {
        return m_version;
    }

    @Override
    public TimeSource getTimeSource()
    {
        return m_timeSource;
    }

    /**
     * Every instance returns the same map cached by DispersionConfig; the first call anywhere in
     * the process loads the properties resource and can throw that loader's unchecked exceptions.
     */
    @Override
    public Map<String, String> getInitialConfig()
    {
        return DispersionConfig.getAsMap();
    }

    @Override
    public boolean singleStepEnabled()
    {
        return m_singleStepEnabled;
    }

    public DynamicProperty getDynamicProperty(String name) throws WLMClientErrorException
    {
        throw new UnsupportedOperationException();
    }

    public <T> SensorValueWriter<T> getSensorValueWriter(Class<T> type)
    {
        throw new UnsupportedOperationException();
    }

    public void registerDynamicProperty(DynamicProperty property) throws WLMUncheckedInstallProblemException
    {
        throw new UnsupportedOperationException();
    }

    public boolean testMBeanEnabled()
    {
        throw new UnsupportedOperationException();
    }

    public WLMPersistenceMgr getPersistenceMgr()
    {
        throw new UnsupportedOperationException();
    }

    public WLMLogger getGOMLogger()
    {
        throw new UnsupportedOperationException();
    }

    public WLMLogger getMPALogger()
    {
        throw new UnsupportedOperationException();
    }

}
