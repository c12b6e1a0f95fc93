/*
 * Holds, for each server name, the set of databases that have a running instance there. The
 * service manager fills it from srvctl status output, and the MPA cycle reads it. Both levels are
 * Tree collections, so servers and databases come back sorted and duplicate adds collapse.
 */
package oracle.wlm.dbwlm.servicemgmt;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The database instances running for the MPA module: the databases running on each server.
 */
public class MPARunningInstances
{
  private final Map<String, Set<String>> m_databasesOnServer = new TreeMap<>();

  public void add(String server, String database)
  {
    m_databasesOnServer.computeIfAbsent(server, s -> new TreeSet<>()).add(database);
  }

  public Set<String> getServers()
  {
    // Returns the map's live key-set view, not a copy.
    return m_databasesOnServer.keySet();
  }

  public Set<String> getDatabases()
  {
    Set<String> dbs = new TreeSet<>();
    // Merges every server's set into one sorted set; for example, n1 {orcl} and n2 {orcl, hr} give
    // {hr, orcl}.
    m_databasesOnServer.values().forEach(dbs::addAll);
    return dbs;
  }

  public Set<String> getDatabasesOnServer(String server)
  {
    // A server that was never added gets a new empty set, so callers can loop without a null
    // check; the default is not stored in the map.
    return m_databasesOnServer.getOrDefault(server, new TreeSet<>());
  }

  @Override
  public String toString()
  {
    return "MPARunningInstances " + m_databasesOnServer;
  }
}
