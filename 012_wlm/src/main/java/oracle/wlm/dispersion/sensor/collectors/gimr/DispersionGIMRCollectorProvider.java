/*
 * Runs a single GIMR collector per cluster. The endpoint set is fixed at the first topology
 * change: it holds the ids of the CRSCluster domains in the current snapshot, which must number
 * exactly one. Later changes report nothing added or removed. Connection details for that endpoint
 * come from the GIMRAdapter.
 */
package oracle.wlm.dispersion.sensor.collectors.gimr;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.wlm.dbwlm.servicemgmt.CRSCluster;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.topology.PhysDomain;

public class DispersionGIMRCollectorProvider extends DispersionCollectorProvider<DispersionGIMRCollector>
{
    private final GIMRAdapter m_gimrAdapter;

    public DispersionGIMRCollectorProvider(DispersionContext context,
            DispersionGIMRCollectorFactory factory, GIMRAdapter gimrAdapter)
    {
        super(context, factory);
        m_gimrAdapter = gimrAdapter;
    }

    @Override
    public String getCollectorId()
    {
        return "Dispersion GIMR Collector";
    }

    @Override
    public EndPointChanges handleTopologyChanges(TopologySnapshot lastTopoSnapshot,
            TopologySnapshot currentTopoSnapshot)
    {
        // Empty by default, so every call after the first reports no changes.
        Set<String> incomingEndpoints = Collections.emptySet();
        Set<String> outcomingEndpoints = Collections.emptySet();

        // Only the first call, made when there is no previous snapshot, yields endpoints; zero or
        // several clusters raise Wlmf-3016.
        if (lastTopoSnapshot == null)
        {
            incomingEndpoints = currentTopoSnapshot.getPhysDomainInfo().stream()
                    .filter(physd -> physd instanceof CRSCluster)
                    .map(PhysDomain::getId).collect(Collectors.toSet());
            if (incomingEndpoints.size() != 1)
            {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016");
            }
        }

        return new EndPointChanges(incomingEndpoints, outcomingEndpoints);
    }

    @Override
    public DispersionGIMRCollector createCollector(String endPoint)
    {
        return m_factory.create(endPoint, m_context, this);
    }

    @Override
    public ConnectionInfo getConnectionInfo(String endPoint) throws Exception
    {
        // The endpoint argument is ignored, so every collector gets the same details from the
        // adapter.
        return m_gimrAdapter.getGIMRConnectionInfo();
    }
}
