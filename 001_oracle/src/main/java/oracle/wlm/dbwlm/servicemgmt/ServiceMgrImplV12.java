/*
 * Implements the service manager by running srvctl and crsctl through SRVMAdapter and parsing
 * their text output on every call; only the last topology snapshot is kept. Database names come
 * from srvctl config database, and per-database fields are read from each database's config with
 * SRVMAdapter.value. Running instances are found by RUNNING_INSTANCE in srvctl status output, and
 * servers with their memory pressure by the NAME= and MEMORY_PRESSURE= lines of crsctl stat
 * server. call rethrows any tool failure unchecked, and only the service start/stop path catches
 * it and turns it into false. Placement decisions go back out as crsctl set dispersion commands.
 */
package oracle.wlm.dbwlm.servicemgmt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.srvm.CommunicationException;
import oracle.wlm.dbwlm.srvm.SRVMAdapter;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactory;
import oracle.wlm.rulefacts.NewConnectionsKnobSensor;
import oracle.wlm.rulefacts.StopWorkKnobSensor;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;
import oracle.wlm.servercommon.topology.InstanceConfig;

/**
 * The service manager of a 12.1 or later cluster. The layout comes from srvctl and crsctl at each
 * call; placements are handed to crsctl. Members that nothing in this program calls throw
 * UnsupportedOperationException.
 */
public class ServiceMgrImplV12 implements ServiceManager
{
  /**
   * Matches a status line such as "Instance orcl_1 is running on node n1": group 1 is the instance
   * and group 2 the node, and find() allows text around the match.
   */
  private static final Pattern RUNNING_INSTANCE =
      Pattern.compile("Instance (\\S+) is running on node (\\S+)");

  protected final WLMInstanceContext m_WLMInstanceContext;
  protected final SRVMAdapter m_srvm;
  /**
   * Text form of the previous topology. When a new call produces the same text, the same snapshot
   * object and version are returned. These three fields are only touched inside the synchronized
   * getTopologySnapshot.
   */
  private String m_lastLayout;
  private TopologySnapshot m_snapshot;
  /**
   * Starts at 0, so the first snapshot gets version 1.
   */
  private long m_versionNumber;

  public ServiceMgrImplV12(WLMInstanceContext wlmInstanceContext, SRVMAdapterFactory factory)
  {
    m_WLMInstanceContext = wlmInstanceContext;
    m_srvm = factory.getSRVMAdapter(wlmInstanceContext.getLogger());
  }

  /**
   * Gives both adapter methods, which throw the checked CommunicationException, one signature so
   * that call can wrap either of them.
   */
  private interface Command
  {
    List<String> run(String... args) throws CommunicationException;
  }

  private static List<String> call(Command command, String... args)
  {
    try
    {
      return command.run(args);
    }
    catch (CommunicationException ce)
    {
      // Rethrows the checked failure as an unchecked infrastructure exception with message id
      // Wlmd-2014, keeping the cause.
      throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014", ce);
    }
  }

  private List<String> srvctl(String... args)
  {
    return call(m_srvm::srvctl, args);
  }

  private List<String> crsctl(String... args)
  {
    return call(m_srvm::crsctl, args);
  }

  private List<String> getDatabases()
  {
    // Trims each output line and drops blank ones, so empty lines in the tool output do not become
    // database names.
    return srvctl("config", "database").stream().map(String::trim).filter(s -> !s.isEmpty())
        .collect(Collectors.toList());
  }

  private List<String> getDatabaseConfig(String db)
  {
    return srvctl("config", "database", "-db", db);
  }

  private static Set<String> list(String commaList)
  {
    // Splits on commas and drops spaces around them; for example, "n1, n2,n1" gives {n1, n2}. A
    // null or empty value, which is what an absent config label yields, gives an empty set.
    return commaList == null || commaList.isEmpty() ? new TreeSet<>()
        : new TreeSet<>(Arrays.asList(commaList.split("\\s*,\\s*")));
  }

  /**
   * Builds a snapshot of machines, databases with their server pools and running instances. The
   * version number grows when any of these differs from the last call.
   */
  @Override
  public synchronized TopologySnapshot getTopologySnapshot()
  {
    // Machine names come from each NAME= line of crsctl stat server, in output order.
    List<String> machines = crsctl("stat", "server").stream().filter(l -> l.startsWith("NAME="))
        .map(l -> l.substring("NAME=".length()).trim()).collect(Collectors.toList());
    Map<String, String> pools = new LinkedHashMap<>();
    List<InstanceConfig> instances = new ArrayList<>();
    for (String db : getDatabases())
    {
      // The value is null when the config has no "Server pools" line, and the LinkedHashMap stores
      // it as is.
      pools.put(db, SRVMAdapter.value(getDatabaseConfig(db), "Server pools"));
      for (String line : srvctl("status", "database", "-db", db))
      {
        Matcher m = RUNNING_INSTANCE.matcher(line);
        if (m.find())
          instances.add(new InstanceConfig(m.group(1), db, m.group(2),
              "jdbc:oracle:thin:@//" + m.group(2) + "/" + db + "/" + m.group(1)));
      }
    }
    // The layout joins machines, pools and instance@machine pairs, and only a change in that text
    // raises the version. For example, orcl_1 moving from n1 to n2 changes "orcl_1@n1" to
    // "orcl_1@n2" and yields the next version number.
    String layout = machines + " " + pools + " " + instances.stream()
        .map(ic -> ic.getName() + "@" + ic.getMachineId()).collect(Collectors.toList());
    // On the first call m_lastLayout is null, so equals is false and a snapshot is always built.
    if (!layout.equals(m_lastLayout))
    {
      m_lastLayout = layout;
      m_snapshot = new TopologySnapshot(++m_versionNumber,
          Collections.singletonList(new CRSCluster(m_WLMInstanceContext.getSystemID(), "")),
          machines, pools, instances);
    }
    return m_snapshot;
  }

  @Override
  public Set<String> getDatabasesForDispersion()
  {
    // Rereads each database's config and keeps a database only when its Dispersion value is
    // exactly "true"; a missing line or "TRUE" leaves it out.
    return getDatabases().stream()
        .filter(db -> "true".equals(SRVMAdapter.value(getDatabaseConfig(db), "Dispersion")))
        .collect(Collectors.toCollection(TreeSet::new));
  }

  @Override
  public Map<String, Set<String>> getCandidateServers(Set<String> dbUniqueNames)
  {
    // Makes one srvctl call per requested database and maps each database to its Candidate servers
    // set, which is empty when the label is absent.
    Map<String, Set<String>> candidates = new HashMap<>();
    for (String db : dbUniqueNames)
      candidates.put(db, list(SRVMAdapter.value(getDatabaseConfig(db), "Candidate servers")));
    return candidates;
  }

  @Override
  public void setInitialResourcePlacement(List<String> inputList)
  {
    // Sends the whole list to crsctl as one comma-joined argument.
    crsctl("set", "dispersion", "initial", String.join(",", inputList));
  }

  /**
   * One call per failing server, naming the target server of each database ("" for none).
   */
  @Override
  public void setFailureResourcePlacement(Map<String, Map<String, String>> inputMap)
  {
    for (Map.Entry<String, Map<String, String>> e : inputMap.entrySet())
    {
      // Each database's target becomes key=value, and the pairs are sorted so the same map always
      // yields the same argument; for example, {db2=n3, db1=} gives "db1=,db2=n3". A failing call
      // ends the loop, and the servers already sent stay set.
      crsctl("set", "dispersion", "failure", e.getKey(), e.getValue().entrySet().stream()
          .map(t -> t.getKey() + "=" + t.getValue()).sorted().collect(Collectors.joining(",")));
    }
  }

  @Override
  public Set<String> getCandidateServersForSP(String dbUniqueName, String excludeSP)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public NewConnectionsKnobSensor getSPNewConnectionsSensor(String sourceSP, String database)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public StopWorkKnobSensor getSPStopWorkSensor(String sourceSP, String database)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void moveServersToSP(List<String> servers, String spName)
  {
    throw new UnsupportedOperationException();
  }

  /**
   * The memory pressure (crsctl's MEMORY_PRESSURE of a server) of the servers that run an
   * instance of one of the databases.
   */
  @Override
  public MPAKnobSensors getMPASensors(Set<String> dbUniqueNames)
  {
    // Reads the running instances afresh, so this view can differ from the one the caller fetched
    // just before.
    MPARunningInstances running = getRunningDBInstances();
    Map<String, String> pressure = new HashMap<>();
    // crsctl stat server prints a NAME= line followed by that server's attributes. server holds
    // the most recent name, so each MEMORY_PRESSURE= line is credited to it.
    String server = null;
    for (String line : crsctl("stat", "server"))
    {
      if (line.startsWith("NAME="))
        server = line.substring("NAME=".length()).trim();
      else if (line.startsWith("MEMORY_PRESSURE=")
          && !Collections.disjoint(running.getDatabasesOnServer(server), dbUniqueNames))
        pressure.put(server, line.substring("MEMORY_PRESSURE=".length()).trim());
    }
    return new MPAKnobSensors(pressure);
  }

  @Override
  public MPARunningInstances getRunningDBInstances()
  {
    // Uses the same parsing as getTopologySnapshot: the node of each running-instance line becomes
    // a server, and the database whose status listed it is added to that server.
    MPARunningInstances running = new MPARunningInstances();
    for (String db : getDatabases())
    {
      for (String line : srvctl("status", "database", "-db", db))
      {
        Matcher m = RUNNING_INSTANCE.matcher(line);
        if (m.find())
          running.add(m.group(2), db);
      }
    }
    return running;
  }

  @Override
  public long wlmGetCRSSeqNumber() throws CommunicationException
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public boolean startDBServicesOnServer(String server)
  {
    return services("start", server);
  }

  @Override
  public boolean stopDBServicesOnServer(String server)
  {
    return services("stop", server);
  }

  /**
   * Starts or stops the services of every database running on the server; false when srvctl
   * failed for one of them.
   */
  private boolean services(String action, String server)
  {
    try
    {
      // Looks up the server's databases afresh. When none run there, no command is sent and the
      // result is still true. A failure ends the loop, so databases handled before it stay started
      // or stopped.
      for (String db : getRunningDBInstances().getDatabasesOnServer(server))
        srvctl(action, "service", "-db", db, "-node", server);
      return true;
    }
    catch (WLMUncheckedInfrastructureProblemException e)
    {
      // A failure of the lookup or of any srvctl call is logged and turned into false; the MPA
      // cycle then leaves its record unchanged and tries again on its next cycle.
      m_WLMInstanceContext.getLogger().log(WLMLogger.WLMLogLevel.WARNING,
          "Could not " + action + " the services on " + server, e);
      return false;
    }
  }

  @Override
  public void setConfigPolicies(String policyName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void activateConfigPolicy(String policyName)
  {
    throw new UnsupportedOperationException();
  }

  @Override
  public void removeUnmanagedDatabases()
  {
    throw new UnsupportedOperationException();
  }
}
