/*
 * Test setup shared by the DBWLM and history tests. layOut lays out the cluster environment and
 * then creates the V$WLM_PCMETRIC view in orcl_1's H2 file database as a table holding one gold
 * row for pdb sales. mgmtdb opens the clus1 management database as user QOS. context builds a
 * WLMInstanceContext for clus1 at version 19.0.0.0.0 with file persistence and the given hook
 * dispatcher and single-step flag.
 */
package oracle.cluster.wlm.dbwlm;

import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.cluster.wlm.container.framework.Version;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMInstanceContextImpl;
import oracle.cluster.wlm.container.persistence.WLMFilePersistenceMgr;
import oracle.wlm.common.log.WLMCommonLogger;
import oracle.wlm.dispersion.Cluster;
import oracle.wlm.servercommon.util.TestHookDispatcher;
import oracle.wlm.util.TimeSourceImpl;

/**
 * The stand-in cluster of 012's tests with the management database's QoS schema on clus1 and the
 * performance class metrics of instance orcl_1 (orcl_2 refuses the wallet's password).
 */
public final class Qos
{
  private Qos() { }

  public static void layOut() throws Exception
  {
    Cluster.layOut();
    // MODE=Oracle is H2's compatibility mode, which accepts the NUMBER and VARCHAR column types
    // used below.
    try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + Cluster.STATE.resolve("db/orcl_1")
        .toAbsolutePath() + ";MODE=Oracle", "APPQOSSYS", "appqos"); Statement st = c.createStatement())
    {
      st.execute("CREATE TABLE V$WLM_PCMETRIC(PC_NAME VARCHAR(64), PDB_NAME VARCHAR(64), REQ_RATE_SUCC NUMBER,"
          + " REQ_RATE_OTHER NUMBER, RESPONSE_TIME NUMBER, ACTIVE_TIME NUMBER, CPU_USE NUMBER, CPU_WAIT NUMBER,"
          + " IO_USE NUMBER, IO_WAIT NUMBER, GC_USE NUMBER, GC_WAIT NUMBER)");
      // The values follow column order: 40 successful and 2 other requests, response time 0.5,
      // active time 3, CPU use 6 and wait 2, IO use 1 and wait 1, and no GC. DBWLMTest expects
      // that 6 back as cpu_use 6.0.
      st.execute("INSERT INTO V$WLM_PCMETRIC VALUES('gold', 'sales', 40, 2, 0.5, 3, 6, 2, 1, 1, 0, 0)");
    }
  }

  public static Connection mgmtdb() throws SQLException
  {
    // NON_KEYWORDS=VALUE lets H2 accept VALUE as an ordinary identifier in the management schema.
    return DriverManager.getConnection("jdbc:h2:file:" + Cluster.STATE.resolve("db/clus1").toAbsolutePath()
        + ";MODE=Oracle;NON_KEYWORDS=VALUE", "QOS", "qospw");
  }

  public static WLMInstanceContext context(boolean singleStep, TestHookDispatcher hooks)
  {
    // singleStep decides whether components may be stepped by hand, and HistoryTest shows that
    // runTask is refused without it. The store path is relative to the working directory.
    return new WLMInstanceContextImpl("clus1", new Version("19.0.0.0.0"), new WLMCommonLogger("dbwlm"),
        new WLMFilePersistenceMgr(Paths.get("target", "qos-store")), new TimeSourceImpl(), hooks, singleStep, true);
  }
}
