/*
 * Collects per-instance metrics over one cached connection per instance name. Each connection is
 * opened on first use with the APPQOSSYS user and the password for the instance's slice. Each
 * query row becomes a RawDBInstMetrics that is passed to the writer and returned. A SQL failure
 * drops that instance's connection so that the next call reconnects. Synchronized methods guard
 * the connection map.
 */
package oracle.wlm.dbwlm.dbruntime;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.cluster.wlm.container.persistence.PasswdFetcher;
import oracle.jdbc.pool.OracleDataSource;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValueWriter;
import oracle.wlm.servercommon.topology.InstanceConfig;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.util.TimeSource;

/**
 * Logs into each instance as APPQOSSYS (password of its database from the fetcher), keeps the
 * connection, and reads the performance class metrics of the instance; each row also goes to the
 * sensor value writer. A failed read closes the instance's connection.
 */
public class DBConnectionProviderImpl implements DBConnectionProvider
{
  private static final String APPQOS_USER = "APPQOSSYS";
  /**
   * In seconds, as setLoginTimeout expects.
   */
  private static final int LOGIN_TIMEOUT = 4;
  /**
   * Columns 1 and 2 hold the names, and the metrics follow from column 3 in METRICS order. With
   * three metrics a, b, c the query is SELECT PC_NAME, PDB_NAME, a, b, c FROM V$WLM_PCMETRIC.
   */
  private static final String PC_METRICS_SQL = "SELECT PC_NAME, PDB_NAME, "
      + String.join(", ", RawDBInstMetrics.METRICS) + " FROM V$WLM_PCMETRIC";

  private final PasswdFetcher m_passwdFetcher;
  private final WLMLogger m_logger;
  private final SensorValueWriter<RawDBInstMetrics> m_writer;
  private final Map<String, Connection> m_connections = new HashMap<>();

  /**
   * initialConfig, timeSource and testHook are accepted but not kept.
   */
  public DBConnectionProviderImpl(PasswdFetcher passwdFetcher, WLMLogger logger, Map<String, String> initialConfig,
      TimeSource timeSource, TestHookDispatcher testHook, SensorValueWriter<RawDBInstMetrics> writer)
  {
    m_passwdFetcher = passwdFetcher;
    m_logger = logger;
    m_writer = writer;
  }

  @Override
  public synchronized List<RawDBInstMetrics> collectMetrics(CycleId cycleId, InstanceConfig instance)
      throws Exception
  {
    Connection c = m_connections.get(instance.getName());
    // If getConnection or the password lookup throws, nothing is cached and the next call tries
    // again.
    if (c == null)
    {
      OracleDataSource ods = new OracleDataSource();
      ods.setURL(instance.getConnectionInfo());
      ods.setUser(APPQOS_USER);
      ods.setPassword(m_passwdFetcher.getDBPassword(instance.getSliceName()));
      ods.setLoginTimeout(LOGIN_TIMEOUT);
      c = ods.getConnection();
      m_connections.put(instance.getName(), c);
    }
    List<RawDBInstMetrics> rows = new ArrayList<>();
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(PC_METRICS_SQL))
    {
      while (rs.next())
      {
        double[] values = new double[RawDBInstMetrics.METRICS.length];
        for (int i = 0; i < values.length; i++)
          values[i] = rs.getDouble(3 + i);
        RawDBInstMetrics row = new RawDBInstMetrics(cycleId, instance.getName(), rs.getString(1),
            rs.getString(2), values);
        // Rows are written as they are read. If a later row fails, the rows already written stay
        // written, though the list is discarded.
        m_writer.write(row);
        rows.add(row);
      }
    }
    catch (SQLException e)
    {
      // Only an SQLException from the query drops the connection. Other failures keep it cached.
      close(instance.getName());
      throw e;
    }
    return rows;
  }

  private void close(String instanceName)
  {
    try
    {
      // The entry is removed before closing, so it is gone from the map even when close fails.
      m_connections.remove(instanceName).close();
    }
    catch (SQLException e)
    {
      m_logger.log(WLMLogger.WLMLogLevel.FINEST, "Closing the connection of " + instanceName + " failed", e);
    }
  }

  @Override
  public synchronized void closeConnections()
  {
    // The key set is copied first because close removes entries, which would break iteration over
    // the live map.
    new ArrayList<>(m_connections.keySet()).forEach(this::close);
  }
}
