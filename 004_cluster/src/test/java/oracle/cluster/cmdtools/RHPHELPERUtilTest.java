/*
 * Tests RHPHELPERUtil end to end against scripts that record each call. homes() builds a cluster
 * stack home and points Util's OLR location at it. Each test makes its own database home, writes
 * the reply the helper should give for a keyword, and calls one operation. It then checks the
 * returned value, the files produced and the last command line recorded for rhphelper, ssh or scp.
 * gi and node are set once for the class, replies are deleted after every test, and the call log
 * and home lists under STUB_STATE keep growing across tests.
 */
package oracle.cluster.cmdtools;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import oracle.cluster.database.DatabaseType;
import oracle.cluster.database.OracleGroupsEnum;
import oracle.cluster.impl.util.Utils;
import oracle.cluster.install.ConfigurationSetup.ConfigMethod;
import oracle.cluster.remote.RemoteUserInfo;
import oracle.ops.mgmt.cluster.Version;
import oracle.ops.mgmt.has.Util;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Runs the helper operations against the rhphelper, orabase, sqlplus, ssh and scp stand-ins, with
 * a cluster stack home and a database home made under target/.
 */
class RHPHELPERUtilTest
{
  /**
   * Made absolute so that home paths built from it compare exactly with the full paths found in
   * recorded command lines.
   */
  static final Path T = Paths.get("target/rhphelper-test").toAbsolutePath();
  /**
   * Paths.get throws NullPointerException when STUB_STATE is unset, so the whole class then fails
   * to initialise.
   */
  static final Path STATE = Paths.get(System.getenv("STUB_STATE"));
  static final Path ANSWERS = STATE.resolve("rhphelper");
  static Path gi;
  static String node;

  /**
   * T is wiped before gi is made, and the files are written into gi only after home() has created
   * it. The property must be set before any Util.getCRSHome call, because that method opens the
   * file the property names.
   */
  @BeforeAll
  static void homes() throws Exception
  {
    delete(T);
    gi = home("gi");
    Files.writeString(gi.resolve("srvm/admin/rhpmovegi.pl"), "# move script");
    Files.createDirectories(gi.resolve("crs/install"));
    Files.writeString(gi.resolve("crs/install/crscpcfg.pm"), "# move module");
    // Util.getCRSHome loads this line as Properties and trims the value, so it returns the gi
    // path.
    Files.writeString(T.resolve("olr.loc"), "crs_home=" + gi + "\n");
    // The property is JVM-wide, so every test in this run resolves the CRS home to this gi.
    System.setProperty("oracle.olr.loc", T.resolve("olr.loc").toString());
    // Appends rather than replaces, so earlier lines for the same path stay in the file.
    append(STATE.resolve("home-bases"), gi + "=" + T.resolve("base"));
    // Short host name, cut at the first dot by Util.getLocalHostName. Tests use it as the local
    // node.
    node = new Util().getLocalHostName();
  }

  /** A home made by stubs/make-home.sh, of release 19. */
  static Path home(String name) throws Exception
  {
    Path h = T.resolve(name);
    // The home is made by a separate bash script with inherited IO, and any non-zero exit fails
    // the test at once.
    assertEquals(0, new ProcessBuilder("bash", "stubs/make-home.sh", h.toString()).inheritIO()
                 .start().waitFor());
    // Every home is recorded as release 19. readsTheHomeVersionWhenNoneIsGiven expects the helper
    // line to carry this version.
    append(STATE.resolve("home-versions"), h + "=19.0.0.0.0");
    return h;
  }

  static void append(Path file, String line) throws IOException
  {
    Files.createDirectories(file.getParent());
    // CREATE with APPEND adds one newline-terminated line, and the parent directory is created
    // first so the first append succeeds.
    Files.writeString(file, line + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
  }

  static void delete(Path p) throws IOException
  {
    if (Files.exists(p))
      try (Stream<Path> s = Files.walk(p))
      {
        // Reverse order puts each child path before its parent directory, so directories are
        // already empty when File::delete reaches them. Failed deletes are ignored.
        s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
      }
  }

  /**
   * One file per keyword, named after it. The suffixes .err and .warn are used in the last test to
   * make the helper report an error or a warning.
   */
  static void answer(String keyword, String text) throws IOException
  {
    Files.createDirectories(ANSWERS);
    Files.writeString(ANSWERS.resolve(keyword), text);
  }

  static String lastCall(String tool) throws IOException
  {
    // Scans from the end so the newest matching call wins. The trailing space stops one tool name
    // from matching a longer name that starts with it. Returns null when no call matches.
    List<String> calls = Files.readAllLines(STATE.resolve("calls.log"));
    for (int i = calls.size() - 1; i >= 0; i--)
      if (calls.get(i).startsWith(tool + " "))
        return calls.get(i);
    return null;
  }

  /**
   * Stops a reply from leaking into the next test. calls.log is kept, which is why lastCall reads
   * only the newest entry.
   */
  @AfterEach
  void clearAnswers() throws IOException
  {
    delete(ANSWERS);
  }

  @Test
  void runsOneCommandOfEachPurposeOnTheLocalNode() throws Exception
  {
    Path db = home("db");
    // The true flag and the explicit 19.0.0.0.0 version are what put "rhphelper <db> 19.0.0.0.0:"
    // at the start of the recorded line checked at the end.
    RHPHELPERUtil h = new RHPHELPERUtil(db.toString(), true, Version.getVersion("19.0.0.0.0"));

    answer("getOracleHomes", "/u01/a,/u01/b");
    // A comma-separated reply becomes one array element per home.
    assertArrayEquals(new String[] { "/u01/a", "/u01/b" }, h.getOracleHomes(node));

    Files.createDirectories(T.resolve("src/dbs"));
    Files.writeString(T.resolve("src/dbs/initdb1.ora"), "db_name=db1");
    Files.writeString(T.resolve("src/dbs/initdb2.ora"), "db_name=db2");
    // Only the init file of the listed database, db1, is copied. initdb2.ora must stay behind.
    h.copyDBs(T.resolve("src").toString(), T.resolve("dst").toString(), List.of("db1"), node);
    assertTrue(Files.exists(T.resolve("dst/dbs/initdb1.ora")));
    assertFalse(Files.exists(T.resolve("dst/dbs/initdb2.ora")));

    h.startDatabases(List.of("db1", "db2"), node, true);
    // The database names are joined with commas, and this call ends the line with NOT_SPECIFIED.
    assertTrue(lastCall("rhphelper").endsWith(" -startDatabases db1,db2 NOT_SPECIFIED"));

    answer("getDBType", "db1:RACONENODE");
    // The reply "name:TYPE" is mapped to the DatabaseType constant.
    assertEquals(DatabaseType.RACONENODE, h.getDBType("db1", node));

    // Tag-delimited values come back keyed by the CLUSTER_NAME and SCAN_NAME constants.
    answer("getClusterInfo", "<CLUSTER_NAME>c1</CLUSTER_NAME><SCAN_NAME>scan1</SCAN_NAME>");
    Map<String, String> info = h.getClusterInfo(node);
    assertEquals("c1", info.get(RHPHELPERUtil.CLUSTER_NAME));
    assertEquals("scan1", info.get(RHPHELPERUtil.SCAN_NAME));

    h.stopCluster(List.of(node));
    assertTrue(lastCall("rhphelper").endsWith(" -stopCluster " + db));

    EnumMap<OracleGroupsEnum, String> groups = new EnumMap<>(OracleGroupsEnum.class);
    groups.put(OracleGroupsEnum.OSDBA, "dba");
    groups.put(OracleGroupsEnum.OSASM, "asmadmin");
    h.discover(db.toString(), "/tmp/db.rsp", node, groups);
    // Only two groups are put in the map, and the expected list has an empty middle field for the
    // one left out.
    assertTrue(lastCall("rhphelper").endsWith(" -discover " + db + " /tmp/db.rsp dba,,asmadmin"));
    assertTrue(lastCall("rhphelper").startsWith("rhphelper " + db + " 19.0.0.0.0:"));
  }

  @Test
  void readsTheHomeVersionWhenNoneIsGiven() throws Exception
  {
    Path db = home("db6");
    answer("getOracleHomes", "/u01/a");
    // No version is given here, so the one checked below must come from the home itself.
    assertArrayEquals(new String[] { "/u01/a" }, new RHPHELPERUtil(db.toString()).getOracleHomes(node));
    assertTrue(lastCall("rhphelper").startsWith("rhphelper " + db + " 19.0.0.0.0:"));
  }

  @Test
  void collectsTheOsconfigOfEachLiveNode() throws Exception
  {
    RHPHELPERUtil h = new RHPHELPERUtil(home("osc").toString(), true,
                                        Version.getVersion("19.0.0.0.0"));
    answer("getClusterNodes", node);
    Path dir = Files.createDirectories(T.resolve("osconfig"));
    // The returned name is a directory under dir starting with "s1_". It holds one zip per live
    // node, named site1_<node>_....
    String collected = h.collectSiteOsconfig("site1", node, "s1", dir.toString());

    assertTrue(collected.startsWith("s1_"));
    File[] zips = dir.resolve(collected).toFile().listFiles();
    assertEquals(1, zips.length);
    assertTrue(zips[0].getName().startsWith("site1_" + node + "_"));
    // the helper's archive is removed from the node once it is pulled
    assertEquals(0, ANSWERS.resolve("osconfig").toFile().list().length);
  }

  @Test
  void stagesTheHelperWhereItRunsForAnotherOwner() throws Exception
  {
    Path db = home("db2");
    // With owner2 the helper is staged inside the database home, and deleteRHPFiles removes that
    // staged directory again.
    RHPHELPERUtil h = new RHPHELPERUtil(db.toString(), null, "owner2", true, false,
                                        Version.getVersion("19.0.0.0.0"));
    answer("getInventory", "/u01/oraInventory");
    assertEquals("/u01/oraInventory", h.getInventoryLoc(node));

    Path helper = Paths.get(h.getSourceLocation());
    assertTrue(helper.startsWith(db.resolve("crs/install/rhpdata/helper")));
    assertTrue(Files.isExecutable(helper.resolve("rhphelper")));
    assertTrue(Files.exists(helper.resolve("rhphelper122.jar")));

    h.deleteRHPFiles(node);
    assertFalse(Files.exists(helper));
  }

  @Test
  void copiesScriptJarAndMoveFilesIntoAHome() throws Exception
  {
    Path db = home("db3");
    // The move script and module come from gi, where homes() wrote them, and are copied into the
    // home's rhpdata.
    RHPHELPERUtil.copyScriptAndJars(db.toString(), true);

    Path data = db.resolve("crs/install/rhpdata");
    assertTrue(Files.isExecutable(data.resolve("helper/rhphelper")));
    assertTrue(Files.exists(data.resolve("helper/rhphelper122.jar")));
    assertTrue(Files.exists(data.resolve("rhpmovegi.pl")));
    assertTrue(Files.exists(data.resolve("crscpcfg.pm")));
  }

  @Test
  void reachesANodeThroughSshAndScpWithRemoteCredentials() throws Exception
  {
    Path db = home("db4");
    String me = Utils.getCurrentUser();
    // Credentials for the current user with the ROOT method make the helper run through ssh, with
    // files copied by scp as that user.
    RemoteUserInfo root = new RemoteUserInfo(me, "secret", ConfigMethod.ROOT, null, null, null);
    RHPHELPERUtil h = new RHPHELPERUtil(db.toString(), root, me);
    answer("getClusterNodes", node + ",node2");

    assertEquals(List.of(node, "node2"), h.getClusterNodes(node));
    // The double slash is how the helper path appears in the recorded ssh command.
    assertTrue(lastCall("ssh").contains("rhpdata//helper/"));
    assertTrue(lastCall("ssh").contains("-getClusterNodes"));
    assertTrue(lastCall("scp").contains(me + "@" + node + ":" + db));

    // the password goes to the helper's standard input, not onto its command line
    h.createWalletsOnRemoteNode(node, "/tmp/wl", db.toString(), "sysPw1");
    assertTrue(lastCall("ssh").contains("-createWallets"));
    assertFalse(lastCall("ssh").contains("sysPw1"));

    // a rolling move leaves the source and target files beside the move script
    Files.writeString(gi.resolve("srvm/admin/rhpmovedb.pl"), "# move db script");
    Files.writeString(T.resolve("move.src"), "src");
    Files.writeString(T.resolve("move.dst"), "dst");
    h.setupDBMove(node, T.resolve("move.src").toString(), T.resolve("move.dst").toString(), true);
    assertEquals("src", Files.readString(db.resolve("crs/install/rhpdata/move.src")));
    assertEquals("dst", Files.readString(db.resolve("crs/install/rhpdata/move.dst")));
  }

  @Test
  void helperErrorsAndWarningsBecomeCmdToolUtilExceptions() throws Exception
  {
    RHPHELPERUtil h = new RHPHELPERUtil(home("db5").toString(), true,
                                        Version.getVersion("19.0.0.0.0"));
    answer("getOracleUser.err", "home not found in inventory");
    CmdToolUtilException e = assertThrows(CmdToolUtilException.class,
                                          () -> h.getOracleHomeOwner("/u01/x", node));
    // Helper errors are reported under the qualified message PRCT-1001 and carry the helper's own
    // text.
    assertTrue(e.getMessage().startsWith("PRCT-1001: "));
    assertTrue(e.getMessage().contains("home not found in inventory"));
    assertFalse(e.isWarning());

    answer("preNodeAddVal.warn", "node n3 has less swap");
    e = assertThrows(CmdToolUtilException.class, () -> h.preNodeAddVal(node, "n3"));
    // A .warn reply still throws, but the exception is flagged as a warning.
    assertTrue(e.isWarning());
    assertTrue(e.getMessage().contains("node n3 has less swap"));

    // a warning of a command that ignores warnings is a success
    answer("getClusterNodes", node);
    answer("getClusterNodes.warn", "one node is down");
    // getClusterNodes treats a warning as success and returns the node list.
    assertEquals(List.of(node), h.getClusterNodes(node));
  }
}
