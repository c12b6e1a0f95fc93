package oracle.wlm.rulefacts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.stream.Collectors;

import oracle.wlm.servercommon.topology.InstanceConfig;
import oracle.wlm.servercommon.topology.PhysDomain;

/**
 * Rule fact holding the layout of the managed domains at one moment: machines, server pools,
 * the databases (slices) in each pool and their instances. A slice is one database in one
 * server pool; its id is "pool:database" and its name the database unique name. A newer layout
 * has a larger version number.
 */
public final class TopologySnapshot
{
  /**
   * One machine of the domain.
   */
  public static final class MachineInfo
  {
    private final String m_id;

    public MachineInfo(String id)
    {
      m_id = id;
    }

    public String getId()
    {
      return m_id;
    }
  }

  private final long m_versionNumber;
  private final List<PhysDomain> m_physDomains;
  private final List<MachineInfo> m_machines;
  private final Map<String, String> m_poolOfDatabase;
  private final Map<String, InstanceConfig> m_instances;

  /**
   * @param poolOfDatabase the server pool of each database
   */
  public TopologySnapshot(long versionNumber, Collection<PhysDomain> physDomains,
      Collection<String> machineIds, Map<String, String> poolOfDatabase,
      Collection<InstanceConfig> instances)
  {
    m_versionNumber = versionNumber;
    m_physDomains = new ArrayList<>(physDomains);
    m_machines = machineIds.stream().map(MachineInfo::new).collect(Collectors.toList());
    m_poolOfDatabase = new HashMap<>(poolOfDatabase);
    m_instances = new LinkedHashMap<>();
    instances.forEach(ic -> m_instances.put(ic.getName(), ic));
  }

  public long getVersionNumber()
  {
    return m_versionNumber;
  }

  public Collection<MachineInfo> getMachineInfo()
  {
    return new ArrayList<>(m_machines);
  }

  public Collection<PhysDomain> getPhysDomainInfo()
  {
    return new ArrayList<>(m_physDomains);
  }

  public Collection<String> getAllServerPoolIds()
  {
    return new TreeSet<>(m_poolOfDatabase.values());
  }

  public Collection<String> getSliceNamesForSP(String spId)
  {
    return m_poolOfDatabase.entrySet().stream().filter(e -> e.getValue().equals(spId))
        .map(Map.Entry::getKey).collect(Collectors.toCollection(TreeSet::new));
  }

  public Collection<String> getSliceIdsForSP(String spId)
  {
    return getSliceNamesForSP(spId).stream().map(db -> sliceId(spId, db))
        .collect(Collectors.toCollection(TreeSet::new));
  }

  public Collection<InstanceConfig> getInstancesPerSlice(String sliceId)
  {
    return m_instances.values().stream()
        .filter(ic -> m_poolOfDatabase.containsKey(ic.getSliceName())
            && sliceId(m_poolOfDatabase.get(ic.getSliceName()), ic.getSliceName()).equals(sliceId))
        .collect(Collectors.toList());
  }

  public Collection<InstanceConfig> getDbConfigInfo()
  {
    return new ArrayList<>(m_instances.values());
  }

  public Map<String, InstanceConfig> getInstConfMap()
  {
    return new LinkedHashMap<>(m_instances);
  }

  private static String sliceId(String spId, String database)
  {
    return spId + ":" + database;
  }
}
