/*
 * Controls the dispersion subsystem's lifecycle inside the WLM container. initialize reads the
 * enabled flag from DispersionConfig and, when it is set, builds one shared context and service
 * manager, three collector managers (database, GIMR, cluster), a rules runtime and an action
 * runtime, wires them into a DispersionRuntimeImpl and starts it. shutdown and checkHealth act
 * only when the subsystem is both enabled and started, so they do nothing after a disabled or
 * failed initialize.
 */
package oracle.wlm.dispersion.infra;

import java.util.Arrays;

import oracle.cluster.wlm.container.framework.WLMController;
import oracle.cluster.wlm.container.framework.WLMFactoryContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrAssemblyHelper;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrAssemblyHelperImpl;
import oracle.wlm.dispersion.config.DispersionConfig;
import oracle.wlm.dispersion.runtime.DispersionActionRuntime;
import oracle.wlm.dispersion.runtime.DispersionCollectorRuntime;
import oracle.wlm.dispersion.runtime.DispersionRulesRuntime;
import oracle.wlm.dispersion.runtime.DispersionRuntime;
import oracle.wlm.dispersion.runtime.DispersionRuntimeImpl;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorMgr;
import oracle.wlm.dispersion.sensor.collectors.cluster.DispersionClusterCollector;
import oracle.wlm.dispersion.sensor.collectors.cluster.DispersionClusterCollectorFactoryImpl;
import oracle.wlm.dispersion.sensor.collectors.cluster.DispersionClusterCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.db.DBCredentialsAdapter;
import oracle.wlm.dispersion.sensor.collectors.db.DBCredentialsAdapterImpl;
import oracle.wlm.dispersion.sensor.collectors.db.DispersionDBCollector;
import oracle.wlm.dispersion.sensor.collectors.db.DispersionDBCollectorFactoryImpl;
import oracle.wlm.dispersion.sensor.collectors.db.DispersionDBCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.gimr.DispersionGIMRCollector;
import oracle.wlm.dispersion.sensor.collectors.gimr.DispersionGIMRCollectorFactoryImpl;
import oracle.wlm.dispersion.sensor.collectors.gimr.DispersionGIMRCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.gimr.GIMRAdapter;
import oracle.wlm.dispersion.sensor.collectors.gimr.GIMRAdapterImpl;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.util.TimeSourceImpl;

public class DispersionController extends WLMController
{
    /**
     * Both flags default to false; m_isStarted becomes true only after start returns normally.
     */
    private boolean m_isEnabled;
    private boolean m_isStarted;
    private DispersionRuntime m_dispersionRuntime;
    public DispersionController(WLMFactoryContext factoryCtx)
    {
        super(factoryCtx);
    }
    
    public void initialize() throws WLMException
    {
        // Logs the full property set at INFO before anything else, which also forces the
        // configuration to load; a load failure propagates out of initialize unchecked.
        DispersionLogger.getLogger().log(WLMLogger.WLMLogLevel.INFO, DispersionConfig.getProperties().toString());
        // Boolean.valueOf treats a missing key or any text other than true (ignoring case) as
        // false, so dispersion stays off unless explicitly enabled.
        m_isEnabled = Boolean.valueOf(DispersionConfig.getProperties().getProperty(
                "oracle.wlm.dispersion.enabled"));
        if (!m_isEnabled)
            return;
        
        ServiceMgrAssemblyHelper assemblyHelper = new ServiceMgrAssemblyHelperImpl();
        // The context carries the cluster name as its system ID and is passed to every component
        // built below.
        DispersionContext dc = new DispersionContextImpl(
                assemblyHelper.getClusterName(),
                m_WLMFactoryContext.getVersion(),
                DispersionLogger.getLogger(),
                new TimeSourceImpl());
        // This one service manager is shared by the database collector provider, the cluster
        // collector factory, the collector runtime and the action runtime.
        ServiceManager serviceManager = assemblyHelper.getServiceMgr(dc);
        
        DBCredentialsAdapter dbCredsAdapter = new DBCredentialsAdapterImpl(dc);
        DispersionCollectorMgr<DispersionDBCollector> dbCollectorMgr =
                new DispersionCollectorMgr<>(dc, new DispersionDBCollectorProvider(
                        dc, 
                        new DispersionDBCollectorFactoryImpl(),
                        serviceManager,
                        dbCredsAdapter));
        GIMRAdapter gimrAdapter = new GIMRAdapterImpl(dc);
        DispersionCollectorMgr<DispersionGIMRCollector> gimrCollectorMgr =
                new DispersionCollectorMgr<>(dc, new DispersionGIMRCollectorProvider(
                        dc, 
                        new DispersionGIMRCollectorFactoryImpl(),
                        gimrAdapter));
        DispersionCollectorMgr<DispersionClusterCollector> clusterCollectorMgr =
                new DispersionCollectorMgr<>(dc, new DispersionClusterCollectorProvider(
                        dc,
                        new DispersionClusterCollectorFactoryImpl(serviceManager)));

        // The collector runtime receives the managers in this list order: database, GIMR, cluster.
        DispersionCollectorRuntime collectorRuntime = new DispersionCollectorRuntime(
                dc, serviceManager,
                Arrays.asList(
                        dbCollectorMgr,
                        gimrCollectorMgr,
                        clusterCollectorMgr));
        DispersionRulesRuntime rulesRuntime = new DispersionRulesRuntime(dc);
        DispersionActionRuntime actionRuntime = new DispersionActionRuntime(dc, serviceManager);
        m_dispersionRuntime = new DispersionRuntimeImpl(dc, collectorRuntime, rulesRuntime, actionRuntime);
        try
        {
            // If start throws, m_isStarted stays false and the exception goes to the inherited
            // handleException, so later shutdown and checkHealth calls skip the runtime.
            m_dispersionRuntime.start();
            m_isStarted = true;
        }
        catch (Exception e)
        {
            handleException(e);
        }

    }

    /**
     * Stops the runtime only if initialize both enabled and started it; a failure while stopping
     * is routed to handleException.
     */
    public void shutdown() throws WLMException
    {
        if (m_isEnabled)
        {
            if (m_isStarted)
            {
                try
                {
                    m_dispersionRuntime.stop();
                }
                catch (Exception e)
                {
                    handleException(e);
                }
            }
        }
    }

    /**
     * Delegates to the runtime's health check only when running; unlike the other lifecycle
     * methods, it does not route exceptions to handleException.
     */
    public void checkHealth()
    {
        if (m_isEnabled)
        {
            if (m_isStarted)
            {
                m_dispersionRuntime.checkHealth();
            }
        }
    }
}
