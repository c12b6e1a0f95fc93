/*
 * Tracks the topology for the cluster collector. Each topology change stores the newest snapshot,
 * which collectors read while collecting. Only the first change, when there is no previous
 * snapshot, reports an incoming endpoint: the id of the single CRSCluster. Later changes report no
 * incoming or outgoing endpoints. Connection info is null because the collector opens no
 * connection.
 */
package oracle.wlm.dispersion.sensor.collectors.cluster;

import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.wlm.dbwlm.servicemgmt.CRSCluster;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * Implementation of the Provider for the {@link DispersionClusterCollector}
 */
public class DispersionClusterCollectorProvider extends DispersionCollectorProvider<DispersionClusterCollector> {
  /**
   * Replaced on each accepted topology change; null until the first one.
   */
  private TopologySnapshot m_currTopoSnapshot;

  public DispersionClusterCollectorProvider(DispersionContext context, DispersionClusterCollectorFactory factory) {
    super(context, factory);
  }

  @Override
  public String getCollectorId() {
    return "Dispersion Cluster Collector";
  }

  /**
   * Returns the most recent copy of the TopologySnapshot.
   */
  protected TopologySnapshot getCurrentTopologySnapshot() {
    return m_currTopoSnapshot;
  }

  @Override
  public EndPointChanges handleTopologyChanges(TopologySnapshot lastTopoSnapshot,
                                               TopologySnapshot currentTopoSnapshot) {
    // A missing current snapshot is an internal error, raised before anything is stored.
    if (currentTopoSnapshot == null) {
      throw new WLMUncheckedInternalErrorException("Wlmf-3016");
    }
    Set<String> incomingEndpoints = Collections.emptySet();
    Set<String> outcomingEndpoints = Collections.emptySet();
    // Example: physical domains {c1 as a CRSCluster, plus others that are not} give incoming {c1};
    // zero or two CRSClusters throw instead.
    if (lastTopoSnapshot == null) {
      // the single CRSCluster becomes the only incoming endpoint
      incomingEndpoints = currentTopoSnapshot.getPhysDomainInfo().stream()
          .filter(physd -> physd instanceof CRSCluster)
          .map(PhysDomain::getId)
          .collect(Collectors.toSet());
      if (incomingEndpoints.size() != 1) {
        throw new WLMUncheckedInternalErrorException("Wlmf-3016");
      }
    }
    // Stored only after the checks pass, so a rejected snapshot leaves the previous one in place.
    m_currTopoSnapshot = currentTopoSnapshot;
    return new EndPointChanges(incomingEndpoints, outcomingEndpoints);
  }

  @Override
  public DispersionClusterCollector createCollector(String endPoint) {
    // Passes itself so the collector can reach the stored snapshot.
    return m_factory.create(endPoint, m_context, this);
  }

  @Override
  public ConnectionInfo getConnectionInfo(String endPoint) throws Exception  {
    return null;
  }
}
