/*
 * Builds one cycle's sensor values for the cluster from the topology snapshot held by its provider
 * and the ServiceManager's dispersion data. Each collect emits four groups in order: machines,
 * dispersion databases that also appear as a server pool slice name, instances of dispersion
 * databases across all server pool slices, and one candidate server value per database and server
 * pair. There is no connection to open or close, so connect and disconnect do nothing. Collection
 * relies on the provider having stored a snapshot through handleTopologyChanges beforehand.
 */
package oracle.wlm.dispersion.sensor.collectors.cluster;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollector;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.DispersionCommonCollector;
import oracle.wlm.dispersion.sensor.data.Database;
import oracle.wlm.dispersion.sensor.data.DatabaseCandidateServer;
import oracle.wlm.dispersion.sensor.data.DatabaseInstance;
import oracle.wlm.dispersion.sensor.data.Machine;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;

/**
 * Implements the Collection for the CRS Cluster
 */
public class DispersionClusterCollector extends DispersionCommonCollector {

  /**
   * Supplies the dispersion database names and the candidate servers per database; it comes from
   * the factory, which gives the same instance to every collector it creates.
   */
  private final ServiceManager m_serviceManager;

  /**
   * Constructs DispersionClusterCollector
   * @param endPoint the dispersion name
   */
  public DispersionClusterCollector(String endPoint, DispersionContext context,
                                    ServiceManager serviceManager,
                                    DispersionCollectorProvider<DispersionClusterCollector> provider) {
    super(endPoint, context, provider);
    m_serviceManager = serviceManager;
  }

  @Override
  public DispersionCollector.EndPointType getEndPointType() {
    return DispersionCollector.EndPointType.CLUSTER;
  }

  /**
   * Returns true so the caller goes on to collect; the data is read from the provider's snapshot
   * and the ServiceManager, not from a connection.
   */
  @Override
  public boolean connect() throws Exception {
    // No connection needed for this collector
    return true;
  }

  @Override
  public List<SensorValue> collect(CycleId cycleId) throws Exception {
    List<SensorValue> sensors = new ArrayList<>();
    // The cast requires the provider to be a DispersionClusterCollectorProvider. Reading the
    // snapshot once into a local keeps all four groups built from the same topology, even if the
    // provider stores a newer snapshot during collection.
    TopologySnapshot currTss = ((DispersionClusterCollectorProvider) m_provider).getCurrentTopologySnapshot();
    // machines
    sensors.addAll(currTss.getMachineInfo().stream()
        .map(tm -> new Machine(cycleId, tm.getId()))
        .collect(Collectors.toList()));
    // db serverPools
    Set<String> allSliceNames = currTss.getAllServerPoolIds().stream()
        .map(spId -> currTss.getSliceNamesForSP(spId))
        .flatMap(x -> x.stream())
        .collect(Collectors.toSet());
    // This set is reused by the database filter, the instance filter and the candidate server
    // lookup. Example: slice names {A, B} and dispersion databases {B, C} produce only Database B.
    Set<String> dispDbNames = m_serviceManager.getDatabasesForDispersion();
    sensors.addAll(dispDbNames.stream()
        .filter(dbName -> allSliceNames.contains(dbName))
        .map(dbName -> new Database(cycleId, dbName))
        .collect(Collectors.toList()));
    // serverPool instances
    Set<String> allSliceIds = currTss.getAllServerPoolIds().stream()
        .map(spId -> currTss.getSliceIdsForSP(spId))
        .flatMap(x -> x.stream())
        .collect(Collectors.toSet());
    // Slice ids were gathered into a set, so a slice listed under two server pools is expanded
    // only once. Instances are kept when their slice name is a dispersion database.
    sensors.addAll(allSliceIds.stream()
        .map(sliceId -> currTss.getInstancesPerSlice(sliceId))
        .flatMap(x -> x.stream())
        .filter(ic -> dispDbNames.contains(ic.getSliceName()))
        .map(ic -> new DatabaseInstance(cycleId, ic.getSliceName(), ic.getName(), ic.getMachineId()))
        .collect(Collectors.toList()));
    // candidateServers
    Map<String, Set<String>> candidateServersPerDatabase = m_serviceManager.getCandidateServers(dispDbNames);
    // Flattens the map into one value per pair: {B: {s1, s2}} gives two DatabaseCandidateServer
    // values for B.
    sensors.addAll(candidateServersPerDatabase.entrySet().stream()
        .map(es -> es.getValue().stream()
            .map(s -> new DatabaseCandidateServer(cycleId, es.getKey(), s))
            .collect(Collectors.toList()))
        .flatMap(x -> x.stream()).collect(Collectors.toList()));

    return sensors;
  }

  /**
   * Nothing was opened in connect, so there is nothing to release.
   */
  @Override
  public void disconnect() {
    // No action needed.
  }
}
