package oracle.wlm.dbwlm.gimr;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.wlm.servercommon.datacollection.CycleId;

/**
 * Reads the capability over an open GIMR connection: the metrics history is kept when the QOS
 * schema has its three history tables.
 */
public class GIMRCapabilityFetcherImpl implements GIMRCapabilityFetcher
{
  private static final String[] HISTORY_TABLES = { "PC_METRICS", "SP_SLICE_METRICS", "SP_DISPLAY_NAMES" };

  private final GIMRConnection m_connection;

  public GIMRCapabilityFetcherImpl(GIMRConnection connection)
  {
    m_connection = connection;
  }

  @Override
  public GIMRCapability queryGIMRCap(CycleId cycleId) throws SQLException
  {
    DatabaseMetaData md = m_connection.m_SQLConnection.getMetaData();
    boolean history = true;
    for (String table : HISTORY_TABLES)
    {
      try (ResultSet rs = md.getTables(null, "QOS", table, null))
      {
        history &= rs.next();
      }
    }
    return new GIMRCapability(cycleId, history);
  }
}
