/*
 * Rebuilds, on each layOut call, the on-disk cluster the dispersion tests read: files under
 * STATE/crs for servers, name, version, database orcl, the management database and wallet secrets;
 * an OLR location file naming a CRS home whose bin holds an olsnodes link; and three H2 databases.
 * Tests call layOut first, then context() for a clus1 context at release 19.0.0.0.0, and write()
 * to change one file afterwards. Every path hangs off the STUB_STATE environment variable.
 */
package oracle.wlm.dispersion;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Comparator;
import java.util.stream.Stream;

import oracle.cluster.wlm.container.framework.Version;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.infra.DispersionContextImpl;
import oracle.wlm.dispersion.infra.DispersionLogger;
import oracle.wlm.util.TimeSourceImpl;

/**
 * Lays out the stand-in cluster "clus1" (its CRS home, named by the OLR location file, runs the
 * olsnodes stand-in): machines n1 and n2, database orcl with instances orcl_1
 * on n1 and orcl_2 on n2, the management database on n1, wallet secrets and H2 databases.
 */
public final class Cluster
{
  /**
   * If STUB_STATE is unset, getenv returns null and Paths.get throws, so the class fails to
   * initialize.
   */
  public static final Path STATE = Paths.get(System.getenv("STUB_STATE"));
  public static final Path CRS = STATE.resolve("crs");

  static
  {
    // Runs once, when Cluster is first used, so the qos log directory is set to the absolute path
    // of target/qos before a test goes on.
    System.setProperty("oracle.wlm.qos.logdir", Paths.get("target", "qos").toAbsolutePath().toString());
  }

  private Cluster() { }

  public static DispersionContext context()
  {
    // Each call builds a new context, so callers that need one shared instance must keep the
    // result.
    return new DispersionContextImpl("clus1", new Version("19.0.0.0.0"), DispersionLogger.getLogger(),
        new TimeSourceImpl());
  }

  /**
   * Writes relative to the CRS tree, creating missing parents and replacing any old file;
   * write("db/orcl/running", ...) lands at STATE/crs/db/orcl/running.
   */
  public static void write(String file, String text) throws IOException
  {
    Path p = CRS.resolve(file);
    Files.createDirectories(p.getParent());
    Files.writeString(p, text);
  }

  private static void delete(Path p) throws IOException
  {
    // A missing path is skipped; otherwise entries are deleted in reverse path order so children
    // go before their directories, because Files.delete refuses a non-empty directory.
    if (Files.exists(p))
      try (Stream<Path> s = Files.walk(p))
      {
        for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator)
          Files.delete(f);
      }
  }

  /**
   * Creates the database, runs the DDL and inserts the rows; each row is an insert statement
   * followed by its parameters.
   */
  private static void database(String name, String user, String password, String[] ddl,
      Object[]... rows) throws IOException, SQLException
  {
    // Removes the files of an earlier run whose names start with the database name plus a dot, so
    // H2 starts an empty database; "orcl_1." never matches orcl_2's files.
    try (Stream<Path> s = Files.list(Files.createDirectories(STATE.resolve("db"))))
    {
      for (Path f : (Iterable<Path>) s.filter(f -> f.getFileName().toString().startsWith(name + "."))::iterator)
        Files.delete(f);
    }
    // Oracle mode with VALUE allowed as a column name, which the V$ tables use; H2 makes the given
    // user and password the credentials of a new file database, so later logins must use them.
    try (Connection c = DriverManager.getConnection("jdbc:h2:file:" + STATE.resolve("db").resolve(name)
        .toAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE", user, password);
         Statement st = c.createStatement())
    {
      for (String q : ddl)
        st.execute(q);
      for (Object[] row : rows)
      {
        // Parameters bind from index 1 because row[0] holds the SQL.
        try (PreparedStatement ps = c.prepareStatement((String) row[0]))
        {
          for (int i = 1; i < row.length; i++)
            ps.setObject(i, row[i]);
          ps.executeUpdate();
        }
      }
    }
  }

  /**
   * orcl_2's database takes another APPQOSSYS password than the wallet holds.
   */
  public static void layOut() throws IOException, SQLException
  {
    // Clearing the whole CRS tree first keeps files changed by an earlier test, such as an emptied
    // cluster name or a removed mgmtdb/running, from leaking into this one.
    delete(CRS);
    Path home = Files.createDirectories(STATE.resolve("crs-home/bin"));
    Files.deleteIfExists(home.resolve("olsnodes"));
    // The old link is deleted first because createSymbolicLink fails when the name already exists.
    Files.createSymbolicLink(home.resolve("olsnodes"), Paths.get("stubs/bin/olsnodes").toAbsolutePath());
    // The OLR location file names crs-home as crs_home, and the oracle.olr.loc property points at
    // that file.
    Files.writeString(STATE.resolve("olr.loc"), "crs_home=" + home.getParent() + "\n");
    System.setProperty("oracle.olr.loc", STATE.resolve("olr.loc").toString());
    write("servers", "n1\nn2\n");
    write("cluster-name", "clus1\n");
    write("version", "19.0.0.0.0\n");
    write("db/orcl/config", "Server pools: orclpool\nCandidate servers: n1,n2\nDispersion: true\n");
    write("db/orcl/running", "orcl_1 n1\norcl_2 n2\n");
    write("mgmtdb/config", "PDB name: clus1\n");
    write("mgmtdb/running", "n1\n");
    // Wallet secrets sit one per path: orcl's APPQOSSYS entry holds appqos, and the management
    // database's QOS entry holds qospw.
    write("wallet/APPQOSDB/orcl/APPQOSSYS", "appqos\n");
    write("wallet/MGMTDB/clus1/QOS", "qospw\n");
    String[] instance = {
        "CREATE TABLE V$SYSMETRIC(METRIC_NAME VARCHAR(64), VALUE NUMBER)",
        "CREATE TABLE V$PARAMETER(NAME VARCHAR(64), VALUE VARCHAR(64))" };
    String metric = "INSERT INTO V$SYSMETRIC VALUES(?, ?)";
    // Both instances get the same rows: CPU metrics of 150 and 50, and a cpu_count of 4.
    Object[][] rows = { { metric, "CPU Usage Per Sec", 150 }, { metric, "Background CPU Usage Per Sec", 50 },
        { "INSERT INTO V$PARAMETER VALUES(?, ?)", "cpu_count", "4" } };
    database("orcl_1", "APPQOSSYS", "appqos", instance, rows);
    // orcl_2 is created with the password other, so a login with the wallet's appqos is refused.
    database("orcl_2", "APPQOSSYS", "other", instance, rows);
    String cpu = "INSERT INTO qos.cpu_info_view VALUES(?, ?, ?)";
    // The management database schema comes from a script; n1 gets two CPU samples five seconds
    // apart (90, then 60) and n2 gets one (20).
    database("clus1", "QOS", "qospw", new String[] { "RUNSCRIPT FROM 'stubs/mgmtdb/qos.sql'" },
        new Object[] { cpu, "n1", Timestamp.valueOf("2024-01-01 10:00:00"), 90 },
        new Object[] { cpu, "n1", Timestamp.valueOf("2024-01-01 10:00:05"), 60 },
        new Object[] { cpu, "n2", Timestamp.valueOf("2024-01-01 10:00:05"), 20 });
  }
}
