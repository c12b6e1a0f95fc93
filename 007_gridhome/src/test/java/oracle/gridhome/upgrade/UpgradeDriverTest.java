package oracle.gridhome.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

import oracle.gridhome.impl.repository.MoveDBStateImpl2;
import oracle.gridhome.repository.GHSPersistence;
import oracle.gridhome.repository.MoveDBStateFactory;
import oracle.gridhome.repository.Repository;
import oracle.gridhome.repository.RepositoryFactory;
import oracle.ops.mgmt.has.Util;

/**
 * Runs the repository tool as a child process on a stand-in cluster of one node: a cluster stack
 * home of the stand-in tools, a management database whose PDB GIMR is an H2 file of the sqlplus
 * stand-in (user GHSUSER19, directory RHP_DIR), a running management listener and ASM, disk group
 * DATA and an offline provisioning server.
 */
class UpgradeDriverTest
{
  /**
   * SQL that creates the GHSUSER12201 tables and rows; the path is relative to the working
   * directory, as are stubs/make-home.sh and the other script calls.
   */
  private static final String SEED_12201 =
    "007_gridhome/src/test/resources/oracle/gridhome/upgrade/repository12201.sql";

  /**
   * The test's own root, its state directory passed to every child as STUB_STATE, and the H2 URL
   * of the GIMR database that both this process and the driver use.
   */
  private Path dir;
  private Path state;
  private String url;

  @BeforeEach
  void cluster(TestInfo test) throws Exception
  {
    // The root comes from STUB_STATE or defaults to target/stub-state, one directory per test
    // method, removed with rm -rf first so nothing carries over between runs.
    String stubState = System.getenv("STUB_STATE");
    dir = Path.of(stubState == null ? "target/stub-state" : stubState, "upgrade",
                  test.getTestMethod().get().getName()).toAbsolutePath();
    state = dir.resolve("state");
    run(null, "rm", "-rf", dir.toString());
    Files.createDirectories(dir.resolve("rhpdir"));
    run(null, "stubs/make-home.sh", dir.resolve("crs").toString());
    write("olr.loc", "crs_home=" + dir.resolve("crs"));
    // The local host name is the node on which the management database, listener and ASM are
    // reported running.
    String node = new Util().getLocalHostName();
    write("state/crs/mgmtdb/config", "PDB name: GIMR");
    write("state/crs/mgmtdb/running", node);
    write("state/crs/rhpserver/config", "Disk Groups: DATA\nLocal repository: false");
    // Each resource line has pipe-separated fields: name, type, state, node and attributes.
    write("state/crs/resources",
          "ora.MGMTLSNR.lsnr|ora.mgmtlsnr.type|ONLINE|" + node + "|ENDPOINTS=TCP:1525,ADDRESSES=127.0.0.1\n"
          + "ora.asm|ora.asm.type|ONLINE|" + node + "|");
    write("state/crs/cluster-class", "Standalone Cluster");
    write("state/home-versions", dir.resolve("crs") + "=19.0.0.0.0");
    Files.createDirectories(state.resolve("asm/DATA"));
    // GHSUSER19 and the RHP_DIR directory, pointing at rhpdir where exports stage their dump, are
    // created in GIMR before any test touches the repository.
    sql("create user GHSUSER19 password '' admin;\n"
        + "create directory RHP_DIR as '" + dir.resolve("rhpdir") + "';");
    // The file name joins the ORACLE_SID that run sets, -MGMTDB, with the PDB name GIMR;
    // NON_KEYWORDS=VALUE lets H2 accept VALUE as an identifier.
    url = "jdbc:h2:file:" + state.resolve("db/-MGMTDB_GIMR") + ";MODE=Oracle;NON_KEYWORDS=VALUE";
  }

  @Test
  void exportThenImport() throws Exception
  {
    // The state is stored through this process's repository, then exported as "repo"; the checks
    // show the file lands as repo.dmp and rhpdir is emptied afterwards.
    MoveDBStateFactory states = MoveDBStateFactory.getInstance(repository());
    states.storeMoveDBState(states.createMoveDBState(Arrays.asList("orcl"), "/u01/db1", "wc1",
                                                     "/u01/db2", "wc2", "site1"));
    String[] export = driver("export", "-expfile", dir.resolve("repo").toString());
    assertEquals("0", export[0], export[1]);
    assertTrue(Files.isRegularFile(dir.resolve("repo.dmp")));
    assertTrue(Files.list(dir.resolve("rhpdir")).findAny().isEmpty(), "the staged dump is removed");
    // an existing file is never overwritten
    String[] again = driver("export", "-expfile", dir.resolve("repo.dmp").toString());
    assertTrue(again[0].equals("1") && again[1].contains("PRGO-1698"), again[1]);

    // The state is deleted first, so only the import can bring back its names, read as [orcl].
    states.deleteMoveDBState("/u01/db1", "site1");
    String[] imp = driver("import", "-impfile", dir.resolve("repo.dmp").toString());
    assertEquals("0", imp[0], imp[1]);
    assertEquals("[orcl]", states.fetchMoveDBState("/u01/db1", "site1", Arrays.asList("orcl"))
                                 .getDBNames().toString());
  }

  @Test
  void patchFillsTheDatabaseNamesFromTheOlderRecords() throws Exception
  {
    Repository repos = repository();
    MoveDBStateFactory states = MoveDBStateFactory.getInstance(repos);
    // A current state with no names and an older MoveDBStateImpl2 record under the same key
    // site1;;;/u01/db1 holding orcl and sales; after patch the current state carries [orcl,
    // sales].
    states.storeMoveDBState(states.createMoveDBState("/u01/db1", "wc1", "/u01/db2", "wc2", "site1"));
    MoveDBStateImpl2 older = new MoveDBStateImpl2("site1;;;/u01/db1");
    older.setDBInfos(Arrays.asList("orcl", "sales"));
    repos.store(older);

    String[] patch = driver("patch");
    assertEquals("0", patch[0], patch[1]);
    assertEquals("[orcl, sales]", states.fetchAllMoveDBStates().get(0).getDBNames().toString());

    // the repository is not changed while its server runs
    write("state/crs/rhpserver/running", new Util().getLocalHostName());
    String[] running = driver("patch");
    assertTrue(running[0].equals("1") && running[1].contains("PRGR-1003"), running[1]);
  }

  @Test
  void upgradeCopiesEachKindFrom12201AndListsTheFailures() throws Exception
  {
    // Besides the seed, an ImageSeries s2 that refers to an image "gone" and a Site clus2 with
    // version 12.2.x are inserted; the upgrade exits 1 and reports s2 under PRGR-1001 on the line
    // after the heading.
    sql(Files.readString(Path.of(SEED_12201))
        + "insert into GHSUSER12201.ENTITY values ('ImageSeries', 's2', "
        + "'oracle.gridhome.repository12201.ImageSeries', '{\"SeriesName\":\"s2\",\"Owner\":"
        + "{\"ID\":\"grid\",\"UserName\":\"grid\"},\"Images\":[{\"ID\":\"gone\",\"ImageName\":\"gone\"}],"
        + "\"SubscribedUsers\":[]}');\n"
        + "insert into GHSUSER12201.ENTITY values ('Site', 'clus2', 'oracle.gridhome.repository12201.Site', "
        + "'{\"SiteName\":\"clus2\",\"Version\":\"12.2.x\",\"SiteType\":\"GHC\"}');");
    String[] upgrade = driver("upgrade", "-fromversion", "12201");
    assertEquals("1", upgrade[0], upgrade[1]);
    assertTrue(upgrade[1].contains("PRGR-1001: Upgrade of the ImageSeries objects failed:"
                                   + System.lineSeparator() + "s2: "), upgrade[1]);
    // Rows ordered by KIND then ID: s2 is the only ImageSeries missing, while clus2 is copied
    // despite its version.
    assertEquals(List.of("AuditImpl a0", "AuditImpl a1", "Holder IMAGE", "Image img1",
                         "ImageSeries s1", "ImageType DBTYPE", "ImageType ORACLEDBSOFTWARE",
                         "ImageType ORACLEGISOFTWARE", "ImageType SOFTWARE",
                         "MoveDBStateImpl site1;;;/u01/db1", "OSUser grid", "Role admin",
                         "Role operator", "Site clus1", "Site clus2", "UserAction ua1",
                         "WorkingCopy wc1"),
                 sql("select KIND || ' ' || ID from GHSUSER19.ENTITY order by KIND, ID;"));
    // Working copy wc1 is stored with ClusterMode FLEX and its groups as a JSON object keyed by
    // group name.
    String wc = sql("select DATA from GHSUSER19.ENTITY where ID = 'wc1';").get(0);
    assertTrue(wc.contains("\"ClusterMode\":\"FLEX\"") && wc.contains("\"Groups\":{\"OSDBA\":\"dba\"}"), wc);
    // a site whose stored version cannot be read gets the release's
    String site = sql("select DATA from GHSUSER19.ENTITY where ID = 'clus2';").get(0);
    assertTrue(site.contains("\"Version\":\"12.2.0.1.0\""), site);
  }

  @Test
  void upgradeFrom18KeepsTheArgumentsOfEachAudit() throws Exception
  {
    // the tables and the audits of the 12.2.0.1 repository, as a release 18 one
    sql(Files.readAllLines(Path.of(SEED_12201)).stream()
        .filter(l -> l.startsWith("create") || l.contains("AuditImpl"))
        .map(l -> l.replace("12201", "18")).collect(Collectors.joining("\n")));
    // From 18300 the upgrade exits 0, and audit a1 keeps its CliArgs map of image to img1.
    String[] upgrade = driver("upgrade", "-fromversion", "18300");
    assertEquals("0", upgrade[0], upgrade[1]);
    String audit = sql("select DATA from GHSUSER19.ENTITY where ID = 'a1';").get(0);
    assertTrue(audit.contains("\"CliArgs\":{\"image\":\"img1\"}"), audit);
  }

  @Test
  void upgradeSchemaOnAStandaloneClusterImportsTheDumpOfTheOldHome() throws Exception
  {
    sql(Files.readString(Path.of(SEED_12201)));
    // A second home "old" is registered as 12.2.0.1.0; export with -crshome writes
    // rhpdata/rhprepos.dmp under the ASM directory of DATA, the disk group named in the rhpserver
    // config.
    run(null, "stubs/make-home.sh", dir.resolve("old").toString());
    write("state/home-versions", dir.resolve("crs") + "=19.0.0.0.0\n" + dir.resolve("old") + "=12.2.0.1.0");
    String[] export = driver("export", "-crshome", dir.resolve("old").toString());
    assertEquals("0", export[0], export[1]);
    assertTrue(Files.isRegularFile(state.resolve("asm/DATA/rhpdata/rhprepos.dmp")));

    // the upgrade made the management database anew
    sql("drop schema GHSUSER12201 cascade;\ndrop user GHSUSER12201;\n"
        + "create or replace directory RHP_DIR as '" + dir.resolve("rhpdir") + "';");
    String[] upgrade = driver("upgradeSchema", "-fromversion", "12.2.0.1.0");
    assertEquals("0", upgrade[0], upgrade[1]);
    assertEquals(List.of("img1"), sql("select ID from GHSUSER19.ENTITY where KIND = 'Image';"));
    assertTrue(Files.isRegularFile(state.resolve("crs/rhpserver/running")), "server started");
  }

  @Test
  void usage() throws Exception
  {
    // Without arguments the tool exits 1 and prints usage starting with the export form; the
    // unknown option -version shows the expected -fromversion <version>.
    String[] none = driver();
    assertTrue(none[0].equals("1") && none[1].contains("Usage: export {-expfile <file>"), none[1]);
    String[] option = driver("upgrade", "-version", "12201");
    assertTrue(option[0].equals("1") && option[1].contains("-fromversion <version>"), option[1]);
  }

  private Repository repository() throws Exception
  {
    // The URL goes into the system property read when the persistence properties are built,
    // pointing this process at the H2 file the driver gets through -D.
    System.setProperty("oracle.gridhome.repository.url", url);
    Repository repos = RepositoryFactory.getInstance(GHSPersistence.getPersistenceName(),
                                                     GHSPersistence.getPersistenceProperties())
                                        .getRepository();
    repos.initRepos();
    return repos;
  }

  /**
   * The exit status and the output of the tool.
   */
  private String[] driver(String... args) throws Exception
  {
    // The child runs on the test's own java and class path; the -D options give it olr.loc, which
    // names the crs home, the H2 URL and a trace file in the test directory.
    List<String> cmd = new ArrayList<>(List.of(
      System.getProperty("java.home") + "/bin/java", "-Doracle.olr.loc=" + dir.resolve("olr.loc"),
      "-Doracle.gridhome.repository.url=" + url, "-Dsrvm.rhprepos.tracefile=" + dir.resolve("trace.log"),
      "-cp", System.getProperty("java.class.path"), UpgradeDriver.class.getName()));
    cmd.addAll(Arrays.asList(args));
    List<String> out = run(null, cmd.toArray(new String[0]));
    // run puts the status last; it is taken off and returned first, and the rest is joined with
    // the platform line separator that the PRGR-1001 check expects.
    return new String[] { out.remove(out.size() - 1), String.join(System.lineSeparator(), out) };
  }

  /**
   * The rows the statements print, run in the PDB GIMR through the sqlplus stand-in.
   */
  private List<String> sql(String statements) throws Exception
  {
    // The statements are piped to the home's sqlplus as sysdba after switching to GIMR and ending
    // with exit; a non-zero status or any ORA- line fails the test.
    List<String> out = run("alter session set container=GIMR;\n" + statements + "\nexit\n",
                           dir.resolve("crs/bin/sqlplus").toString(), "-S", "/", "as", "sysdba");
    assertEquals("0", out.remove(out.size() - 1));
    assertTrue(out.stream().noneMatch(l -> l.startsWith("ORA-")), out.toString());
    return out;
  }

  /**
   * The output lines of the command and, last, its exit status.
   */
  private List<String> run(String stdin, String... cmd) throws Exception
  {
    // stderr is merged into stdout so error messages appear in the output; every child sees
    // STUB_STATE and ORACLE_SID set to -MGMTDB.
    ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
    pb.environment().put("STUB_STATE", state.toString());
    pb.environment().put("ORACLE_SID", "-MGMTDB");
    Process p = pb.start();
    // stdin is closed even when nothing is written, so a child reading its input gets end of file
    // instead of waiting forever.
    try (OutputStream in = p.getOutputStream())
    {
      if (stdin != null)
        in.write(stdin.getBytes(StandardCharsets.UTF_8));
    }
    // The output is read to its end before waitFor, so a full pipe cannot stall the child; it is
    // split on newlines, empty lines are dropped, and the exit status is appended last.
    List<String> out = new ArrayList<>(Arrays.asList(
      new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).split("\n")));
    out.removeIf(String::isEmpty);
    out.add(String.valueOf(p.waitFor()));
    return out;
  }

  private void write(String file, String text) throws Exception
  {
    // Paths are relative to the test directory; missing parent directories are created and the
    // text gets a trailing newline.
    Path path = dir.resolve(file);
    Files.createDirectories(path.getParent());
    Files.writeString(path, text + "\n");
  }
}
