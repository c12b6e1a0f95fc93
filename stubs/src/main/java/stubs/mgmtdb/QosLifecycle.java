/*
 * Stand-in for the management database's QoS storage management, loaded by stubs/mgmtdb/qos.sql:
 * the quota of the history tables' tablespace (rows of all three tables together, at most
 * qos.tablespace.max_rows; one more fails with ORA-01653) and the lifecycle functions
 * qos.lifecycle.is_cleanup_required and qos.lifecycle.cleanup.
 */
package stubs.mgmtdb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import org.h2.api.Trigger;

public class QosLifecycle implements Trigger
{
  private static final String[][] TABLES = { { "pc_metrics", "start_time" },
      { "sp_slice_metrics", "timestamp" }, { "sp_display_names", "timestamp" } };

  private static long single(Connection c, String sql) throws SQLException
  {
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
    {
      rs.next();
      return rs.getLong(1);
    }
  }

  private static long usedRows(Connection c, String schema) throws SQLException
  {
    long rows = 0;
    for (String[] t : TABLES)
      rows += single(c, "SELECT COUNT(*) FROM " + schema + "." + t[0]);
    return rows;
  }

  /**
   * Before each insert into a history table: fails when the tablespace is full.
   */
  @Override
  public void fire(Connection c, Object[] oldRow, Object[] newRow) throws SQLException
  {
    if (usedRows(c, "qos") >= single(c, "SELECT max_rows FROM qos.tablespace"))
      throw new SQLException("ORA-01653: unable to extend table in tablespace of qos", "HY000", 1653);
  }

  /**
   * 1 when the history tables fill three quarters of their tablespace or more, else 0.
   */
  public static int isCleanupRequired(Connection c, String schema) throws SQLException
  {
    return usedRows(c, schema) * 4 >= single(c, "SELECT max_rows FROM " + schema + ".tablespace") * 3 ? 1 : 0;
  }

  /**
   * Deletes the rows of the older half of the archived cycles (at least the oldest); 0 on success.
   */
  public static int cleanup(Connection c, String schema) throws SQLException
  {
    List<OffsetDateTime> cycles = new ArrayList<>();
    try (Statement st = c.createStatement();
         ResultSet rs = st.executeQuery("SELECT DISTINCT start_time FROM " + schema + ".pc_metrics ORDER BY 1"))
    {
      while (rs.next())
        cycles.add(rs.getObject(1, OffsetDateTime.class));
    }
    if (cycles.isEmpty())
      return 0;
    for (String[] t : TABLES)
    {
      try (PreparedStatement ps = c.prepareStatement("DELETE FROM " + schema + "." + t[0] + " WHERE " + t[1] + " <= ?"))
      {
        ps.setObject(1, cycles.get((cycles.size() - 1) / 2));
        ps.executeUpdate();
      }
    }
    return 0;
  }
}
