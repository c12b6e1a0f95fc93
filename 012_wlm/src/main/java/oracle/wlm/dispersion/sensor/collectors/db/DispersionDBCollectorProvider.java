/*
 * Decides which database instances get a CPU collector and supplies the login for each collector.
 * Each topology change is turned into a set of endpoints, the instances of databases enabled for
 * dispersion, and that set is diffed against the previous snapshot. The current snapshot is kept
 * so that getConnectionInfo can later map an instance to its connect string and database.
 * Passwords come from the DBCredentialsAdapter, keyed by the database rather than the instance,
 * and are paired with the APPQOSSYS user.
 */
package oracle.wlm.dispersion.sensor.collectors.db;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.topology.InstanceConfig;

public class DispersionDBCollectorProvider 
    extends DispersionCollectorProvider<DispersionDBCollector>
{
    private static final String APPQOS_USER = "APPQOSSYS";
    
    /**
     * Set only by handleTopologyChanges, which must run before getConnectionInfo can resolve any
     * endpoint.
     */
    protected TopologySnapshot m_currTopoSnapshot;
    private final ServiceManager m_serviceManager;
    private final DBCredentialsAdapter m_dbCredsAdapter;

    public DispersionDBCollectorProvider(DispersionContext context,
        DispersionDBCollectorFactory factory, ServiceManager serviceManager,
        DBCredentialsAdapter dbCredsAdapter)
    {
        super(context, factory);
        m_serviceManager = serviceManager;
        m_dbCredsAdapter = dbCredsAdapter;
    }

    @Override
    public String getCollectorId()
    {
        return "Dispersion DB Collector";
    }
    
    /**
     * Returns the names of instances whose slice name is in the service manager's set of
     * dispersion databases; a null snapshot gives an empty set.
     */
    private Set<String> getDBEndPoints(TopologySnapshot tss)
    {
        Set<String> endpoints = Collections.emptySet();
        if (tss != null)
        {
            Set<String> dispDbNames = m_serviceManager.getDatabasesForDispersion();
            endpoints = tss.getDbConfigInfo().stream()
                .filter(dbc -> dispDbNames.contains(dbc.getSliceName()))
                .map(InstanceConfig::getName).collect(Collectors.toSet());
        }
        return endpoints;
    }

    @Override
    public EndPointChanges handleTopologyChanges(TopologySnapshot lastTopoSnapshot,
            TopologySnapshot currentTopoSnapshot)
    {
        Set<String> lastDBEndpoints = getDBEndPoints(lastTopoSnapshot);
        Set<String> currDBEndpoints = getDBEndPoints(currentTopoSnapshot);
      
        // Example: last {a, b} and current {b, c} give incoming {c} and outgoing {a}. On the first
        // call the last snapshot is null, so every current instance is incoming.
        Set<String> incomingEndpoints = new HashSet<>(currDBEndpoints);
        incomingEndpoints.removeAll(lastDBEndpoints);
        Set<String> outcomingEndpoints = new HashSet<>(lastDBEndpoints);
        outcomingEndpoints.removeAll(currDBEndpoints);
        
        // Stored after the diff so that later connection lookups use the newest instance map.
        m_currTopoSnapshot = currentTopoSnapshot;
        return new EndPointChanges(incomingEndpoints, outcomingEndpoints);
    }
    
    
    @Override
    public DispersionDBCollector createCollector(String endPoint)
    {
        return m_factory.create(endPoint, m_context, this);
    }
    
    @Override
    public ConnectionInfo getConnectionInfo(String endPoint) throws Exception
    {
        InstanceConfig instConf = m_currTopoSnapshot.getInstConfMap().get(endPoint);
        // An endpoint absent from the current snapshot is an internal error, Wlmf-3016, thrown
        // unchecked.
        if (instConf == null)
        {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016",
                    new IllegalStateException("Unknown instance " + endPoint));
        }
        return new ConnectionInfo(instConf.getConnectionInfo(), APPQOS_USER,
            m_dbCredsAdapter.getDBCredentials(instConf.getSliceName()));
    }
}
