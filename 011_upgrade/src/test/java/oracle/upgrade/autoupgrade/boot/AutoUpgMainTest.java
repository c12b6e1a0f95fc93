/*
 * Tests the program end to end: each scenario starts it as a separate java process, then checks
 * its exit code, its console output and the files it leaves under its log folder. Before any test,
 * homes makes a source home and a target home and records the target's release in the
 * home-versions file under STUB_STATE. seed loads database.sql plus extra statements into a
 * database reached through the source home, entry builds the config lines of one entry, and run
 * writes the config and starts the process. analyze and upgrade each run once and cache their
 * result, so several tests assert on the same run.
 */
package oracle.upgrade.autoupgrade.boot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.Jobs;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Runs the program as a child process on the stand-ins: a source home, a target home of release
 * 19.3, and databases seeded with seed.sql and database.sql.
 */
class AutoUpgMainTest {

    /**
     * Puts the instance in the status that upgrade mode works on; analyze mode refuses a database
     * in this status, as the start-up gate test checks.
     */
    private static final String MIGRATE = "update sys.v$instance set status = 'OPEN MIGRATE';";
    private static String source;
    private static String target;
    /**
     * Results of the shared runs, filled on first use by analyze() and upgrade() and then reused.
     */
    private static Run analyze = null;
    private static Run upgrade = null;

    @BeforeAll
    static void homes() throws Exception {
        source = Fixtures.home("home-12");
        target = Fixtures.home("home-19");
        // STUB_STATE must be set in the environment, since Paths.get throws on a null path.
        Path state = Files.createDirectories(Paths.get(System.getenv("STUB_STATE")));
        // One line maps the target home's path to "19.3.0.0.0"; APPEND keeps lines written
        // earlier, and the deploy test later appends its CDB home to the same file.
        Files.write(state.resolve("home-versions"), List.of(target + "=19.3.0.0.0"),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** What a run printed and left. */
    private static final class Run {
        /**
         * Exit code of the child, then its stdout and stderr read from files after it ends, and
         * the root of its log_dir.
         */
        int exit;
        String out;
        String err;
        Path logs;

        /**
         * Returns the first element of the "jobs" array of a file under logs/status; the tests
         * call it only on runs in which one job ran.
         */
        JsonObject json(String file) throws IOException {
            try (JsonReader reader = Json.createReader(Files.newBufferedReader(logs.resolve("status").resolve(file)))) {
                return reader.readObject().getJsonArray("jobs").getJsonObject(0);
            }
        }
    }

    private static void seed(String sid, String... statements) throws Exception {
        List<String> all = new ArrayList<>();
        // database.sql goes first, so the extra statements run after it and can change its rows,
        // such as the database name.
        try (InputStream in = AutoUpgMainTest.class.getResourceAsStream("database.sql")) {
            all.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        all.addAll(Arrays.asList(statements));
        Fixtures.seed(Fixtures.config(sid, source), all.toArray(new String[0]));
    }

    private static List<String> entry(String prefix, String sid, String... settings) {
        // Every entry gets sid, source_home, target_home and target_version under its prefix, and
        // each extra setting gets the same prefix: entry("u", "DBU1", "target_base=/x") adds
        // "u.target_base=/x".
        List<String> lines = new ArrayList<>(List.of(prefix + ".sid=" + sid, prefix + ".source_home=" + source,
                prefix + ".target_home=" + target, prefix + ".target_version=19"));
        Arrays.stream(settings).map(s -> prefix + "." + s).forEach(lines::add);
        return lines;
    }

    /**
     * Runs "-mode mode" on a config of the entries; with abortWhen, writes "abort -job 100" once
     * progress.json holds that text.
     */
    private static Run run(String name, String mode, String abortWhen, List<String> entries) throws Exception {
        Path dir = Fixtures.dir(name);
        Run run = new Run();
        run.logs = dir.resolve("logs");
        // global.log_dir is the first line, and it places the run's logs inside this test's own
        // folder.
        List<String> config = new ArrayList<>(List.of("global.log_dir=" + run.logs));
        config.addAll(entries);
        Files.write(dir.resolve("config.cfg"), config);
        // Starts the JVM of the running test with the built classes and the jars of target/lib,
        // paths that resolve only from the module folder; the oratab property points the program
        // at a file in the test folder.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Doracle.upgrade.oratab=" + dir.resolve("oratab"), "-cp",
                "target/classes" + File.pathSeparator + "target/lib/*", AutoUpgMain.class.getName(),
                "-config", dir.resolve("config.cfg").toString(), "-mode", mode)
                .redirectOutput(dir.resolve("out").toFile()).redirectError(dir.resolve("err").toFile()).start();
        // The child's stdin acts as its console; it is closed when the block ends, at once when
        // there is nothing to abort.
        try (OutputStream console = process.getOutputStream()) {
            Path progress = run.logs.resolve("status").resolve("progress.json");
            // Polls every 50 ms, up to 600 times or about 30 seconds; with abortWhen null the loop
            // does not run.
            for (int i = 0; abortWhen != null && i < 600; i++) {
                if (Files.exists(progress) && Files.readString(progress).contains(abortWhen)) {
                    // Job 100 is the first id in a fresh log folder, and it is the only job of the
                    // abort test.
                    console.write("abort -job 100\n".getBytes(StandardCharsets.UTF_8));
                    break;
                }
                Thread.sleep(50);
            }
        }
        // The test fails if the child runs longer than 60 seconds, before exitValue is reached,
        // which throws on a live process.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        run.exit = process.exitValue();
        run.out = Files.readString(dir.resolve("out"));
        run.err = Files.readString(dir.resolve("err"));
        return run;
    }

    /** Two databases, the second open for an upgrade. */
    private static synchronized Run analyze() throws Exception {
        // The method is synchronized and checks for null, so only the first caller starts the
        // program, and later tests reuse its result.
        if (analyze == null) {
            seed("DBA1", "update sys.v$database set name = 'DBA1';");
            // DBA2 is seeded in OPEN MIGRATE, so the analyze gate drops it while DBA1 goes on; the
            // two entries use prefixes a and b.
            seed("DBA2", "update sys.v$database set name = 'DBA2';", MIGRATE);
            List<String> entries = entry("a", "DBA1");
            entries.addAll(entry("b", "DBA2"));
            analyze = run("analyze", "analyze", null, entries);
        }
        return analyze;
    }

    private static synchronized Run upgrade() throws Exception {
        if (upgrade == null) {
            seed("DBU1", MIGRATE);
            upgrade = run("upgrade", "upgrade", null, entry("u", "DBU1", "target_base=/u01/app/oracle"));
        }
        return upgrade;
    }

    @Test
    void analyzeWritesTheChecklistReportAndParameterFiles() throws Exception {
        Run run = analyze();

        // A nonzero exit shows the child's stderr as the failure message.
        assertEquals(0, run.exit, run.err);
        Path prechecks = run.logs.resolve("DBA1/100/prechecks");
        // A header, then one line for each check that has a fixup; in this run only HIDDEN_PARAMS
        // of DBA1 is listed, with NO.
        assertEquals(List.of("# container,check,stage,run the fixup (YES|NO)", "DBA1,HIDDEN_PARAMS,PRECHECKS,NO"),
                Files.readAllLines(prechecks.resolve("DBA1_checklist.cfg")));
        assertTrue(Files.readString(prechecks.resolve("DBA1_report.txt")).contains("Hidden parameters set: _foo"));
        // The PL/SQL checks cannot run on the stand-in: the stage is marked failed, the job goes on.
        assertTrue(run.out.contains("DBA1 PRECHECKS: the check INVALID_LAF failed to run in DBA1"), run.out);
        assertTrue(Files.exists(run.logs.resolve("status/DBA1_prechecks.failure")));
        // The obsolete hidden parameter leaves the during-upgrade file alone.
        Path temp = run.logs.resolve("DBA1/temp");
        assertTrue(Files.readAllLines(temp.resolve("before_upgrade_pfile_DBA1.ora")).contains("*._old=1"));
        // Exactly these four lines, in this order; "_old" from the before file does not appear
        // here.
        assertEquals(List.of("*.job_queue_processes=4", "*.log_archive_format='arch_%d.arc'", "*._foo=1", "*._bar=1"),
                Files.readAllLines(temp.resolve("during_upgrade_pfile_DBA1.ora")));
    }

    @Test
    void eachValueOfAListParameterIsQuotedAloneInTheParameterFiles() throws Exception {
        // control_files holds two paths separated by ", ", and each is expected to be quoted on
        // its own; the comma of log_archive_config sits inside parentheses, and that value stays
        // one quoted string.
        seed("DBP1", "insert into sys.v$parameter values ('control_files', '/u01/c1.ctl, /u01/c2.ctl', 'FALSE', 'FALSE');",
                "insert into sys.v$parameter values ('log_archive_config', 'DG_CONFIG=(DBP1, STBY)', 'FALSE', 'FALSE');");

        Run run = run("pfile-lists", "analyze", null, entry("p", "DBP1"));

        List<String> during = Files.readAllLines(run.logs.resolve("DBP1/temp/during_upgrade_pfile_DBP1.ora"));
        assertTrue(during.contains("*.control_files='/u01/c1.ctl','/u01/c2.ctl'"), during.toString());
        assertTrue(during.contains("*.log_archive_config='DG_CONFIG=(DBP1, STBY)'"), during.toString());
    }

    @Test
    void theStartUpGateDropsADatabaseNotInTheStateOfTheMode() throws Exception {
        Run run = analyze();

        assertTrue(run.err.contains("Database DBA2 is not in a state to analyze; needed: status [OPEN]"), run.err);
        // No log folder for DBA2 means no job was made for it, and DBA1 took id 100, so "Job 101"
        // must not appear.
        assertFalse(Files.exists(run.logs.resolve("DBA2")));
        assertFalse(run.out.contains("Job 101"));
    }

    @Test
    void jobIdsGoOnFromTheJobFoldersOfEveryDatabase() throws Exception {
        seed("DBJ1");
        // An earlier run left job 101 of another database in the entry's log folder.
        Path logs = Fixtures.dir("ids-logs");
        // The entry's own log_dir already holds HR/101, so the next id is 102, although DBJ1 has
        // no folder there.
        Files.createDirectories(logs.resolve("HR/101"));

        Run run = run("ids", "analyze", null, entry("j", "DBJ1", "log_dir=" + logs));

        assertTrue(run.out.contains("Job 102 for DBJ1"), run.out);
    }

    @Test
    void fixupsRunWhatTheChecklistAsksThenCheckAgain() throws Exception {
        seed("DBF1");
        // Two YES lines in the checklist format that analyze writes, handed to the run through the
        // checklist setting.
        Path checklist = Files.write(Fixtures.dir("fixups-input").resolve("checklist.cfg"),
                List.of("DBF1,INVALID_LAF,PRECHECKS,YES", "DBF1,INVALID_OBJECTS_EXIST,PRECHECKS,YES"));

        Run run = run("fixups", "fixups", null, entry("f", "DBF1", "checklist=" + checklist));

        assertEquals(0, run.exit, run.err);
        Path temp = run.logs.resolve("DBF1/temp");
        for (String pfile : List.of("during_upgrade_pfile_DBF1.ora", "after_upgrade_pfile_DBF1.ora")) {
            assertTrue(Files.readAllLines(temp.resolve(pfile)).contains("*.log_archive_format='%t_%s_%r.dbf'"));
        }
        // Read through the source home after the run: no object of DBF1 is left invalid.
        assertEquals(List.of("0"), Fixtures.sql(Fixtures.config("DBF1", source))
                .quickSQL("select count(*) from sys.dba_objects where status <> 'VALID';"));
        assertTrue(Files.exists(run.logs.resolve("status/DBF1_prefixups.success")));
        assertTrue(Files.exists(run.logs.resolve("DBF1/100/prefixups/prefixups_dbf1.log")));
    }

    @Test
    void upgradeRunsTheTargetHomeToolThenThePostStages() throws Exception {
        Run run = upgrade();

        assertEquals(0, run.exit, run.err);
        // Read through the target home: both components now show the release that homes recorded
        // for it.
        assertEquals(List.of("CATALOG 19.3.0.0.0 VALID", "CATPROC 19.3.0.0.0 VALID"), Fixtures.sql(Fixtures.config("DBU1", target))
                .quickSQL("select comp_id, version, status from sys.dba_registry order by comp_id;"));
        // The first line of the log written by the target home's upgrade tool names the phase and
        // the database.
        assertEquals("Phase 1 of 3: DBU1 CATALOG",
                Files.readAllLines(run.logs.resolve("DBU1/100/dbupgrade/catupgrd0.log")).get(0));
        for (String stage : List.of("dbupgrade", "postchecks", "postfixups")) {
            assertTrue(Files.exists(run.logs.resolve("status/DBU1_" + stage + ".success")), stage);
        }
    }

    @Test
    void statusProgressAndStageSummaryFollowTheStages() throws Exception {
        Run run = upgrade();

        JsonObject status = run.json("status.json");
        assertEquals(100, status.getInt("jobNo"));
        // Each stage of the upgrade mode, in order, with status 0.
        assertEquals(List.of("DBUPGRADE 0", "POSTCHECKS 0", "POSTFIXUPS 0"), status.getJsonArray("stages")
                .getValuesAs(JsonObject.class).stream().map(s -> s.getString("stage") + " " + s.getInt("status"))
                .collect(Collectors.toList()));
        JsonObject progress = run.json("progress.json");
        assertEquals("POSTFIXUPS", progress.getString("currentStage"));
        assertEquals(100, progress.getJsonObject("DBUPGRADE").getJsonObject("DBU1").getInt("percent"));
        // Keeps the console summary lines, a stage name, spaces and minutes such as "<1 min" or
        // "12 min", and takes only their first word, so the order of stages in the summary is
        // checked.
        List<String> summary = Arrays.stream(run.out.split("\n")).map(String::trim)
                .filter(l -> l.matches("[A-Z]+ +<?\\d+ min.*")).map(l -> l.split(" ")[0]).collect(Collectors.toList());
        assertEquals(List.of("SETUP", "DBUPGRADE", "POSTCHECKS", "POSTFIXUPS"), summary);
    }

    @Test
    void deployUpgradesANonCDBAndMakesItAPDBOfTheTargetCDB() throws Exception {
        // The restore point of the restoration needs a recovery area.
        seed("DBD1", "update sys.v$database set name = 'DBD1';", "insert into sys.v$recovery_file_dest values ('/fra', 1e10, 0);",
                "update sys.v$parameter set value = '1e10' where name = 'db_recovery_file_dest_size';");
        String cdbHome = Jobs.targetHome("home-19-cdb", "CDB19");
        // The CDB home needs its own release line, appended to the file that homes created.
        Files.write(Paths.get(System.getenv("STUB_STATE"), "home-versions"), List.of(cdbHome + "=19.3.0.0.0"),
                StandardOpenOption.APPEND);

        // target_cdb and target_pdb_name make the non-CDB into PDBD1 of CDB19, and restoration=yes
        // needs the recovery area seeded above.
        Run run = run("deploy", "deploy", null, List.of("d.sid=DBD1", "d.source_home=" + source, "d.target_home=" + cdbHome,
                "d.target_version=19", "d.target_base=" + Fixtures.dir("deploy-base"), "d.restoration=yes",
                "d.target_cdb=CDB19", "d.target_pdb_name=PDBD1"));

        assertEquals(0, run.exit, run.err + run.out);
        // PRECHECKS is marked failed for the PL/SQL checks the stand-in cannot run.
        assertEquals(List.of("PREUPGRADE 0", "PRECHECKS 1", "GRP 0", "PREFIXUPS 0", "DRAIN 0", "DBUPGRADE 0", "POSTCHECKS 0",
                "POSTFIXUPS 0", "POSTUPGRADE 0", "NONCDBTOPDB 0"), run.json("status.json").getJsonArray("stages")
                .getValuesAs(JsonObject.class).stream().map(s -> s.getString("stage") + " " + s.getInt("status"))
                .collect(Collectors.toList()));
        UpgradeConfig cdb = Fixtures.config("CDB19", cdbHome);
        // With the CDB flag set, quickSQL switches the session into the named container, as the
        // query of PDBD1 below needs.
        cdb.setCdb(true);
        assertEquals(List.of("PDBD1 READ WRITE"), Fixtures.sql(cdb).quickSQL("select name, open_mode from sys.v$pdbs where con_id > 2;"));
        // The three queries of one script give three lines: the name and CDB flag, the CATALOG
        // version, and a restore point count of 0.
        assertEquals(List.of("DBD1 YES", "CATALOG 19.3.0.0.0", "0"), Fixtures.sql(cdb).quickSQL("PDBD1",
                "select name, cdb from sys.v$database;\nselect comp_id, version from sys.dba_registry where comp_id = 'CATALOG';\n"
                        + "select count(*) from sys.v$restore_point;"));
        assertTrue(Files.exists(Paths.get(cdbHome, "dbs", "spfileDBD1.ora")));
    }

    @Test
    void abortStopsTheRunningUpgradeAndItsJob() throws Exception {
        seed("DBX1", MIGRATE);
        String waiting = Fixtures.home("home-waits");
        Path tool = Paths.get(waiting, "bin", "dbupgrade");
        Files.delete(tool);
        // An upgrade tool whose first phase lasts until the abort file comes.
        Files.write(tool, List.of("#!/bin/bash", "while getopts l: o; do logs=$OPTARG; done", "echo 'Phase 1 of 2: wait'",
                "while [ ! -e \"$logs/catctl_abort.txt\" ]; do sleep 0.1; done", "echo 'Aborted'", "exit 1"));
        // The script must be executable; it reads -l into logs, prints the phase line that the
        // poller waits for, and loops until catctl_abort.txt appears in that folder.
        tool.toFile().setExecutable(true);

        // The abort is written only once progress.json shows "Phase 1 of 2", when the tool is
        // already in its wait loop; this entry has no source_home.
        Run run = run("abort", "upgrade", "Phase 1 of 2", List.of("x.sid=DBX1", "x.target_home=" + waiting,
                "x.target_version=19", "x.target_base=/u01/app/oracle"));

        assertEquals(1, run.exit);
        assertTrue(run.err.contains("Job 100 for DBX1 failed: The job was stopped"), run.err);
        JsonObject stage = run.json("status.json").getJsonArray("stages").getJsonObject(0);
        // The first stage is DBUPGRADE, and its error message is exactly ERROR1401.
        assertEquals("DBUPGRADE ERROR1401", stage.getString("stage") + " " + stage.getString("errorMessage"));
        assertTrue(Files.exists(run.logs.resolve("status/DBX1_dbupgrade.failure")));
        // No success marker of a post stage: the job ended before POSTCHECKS.
        assertFalse(Files.exists(run.logs.resolve("status/DBX1_postchecks.success")));
    }

    @Test
    void aFailingUpgradeToolFailsTheJobBeforeThePostStages() throws Exception {
        seed("DBE1", MIGRATE);
        // The upgrade tool of a home whose release is not known stops at once.
        String unknown = Fixtures.home("home-unknown");

        Run run = run("upgrade-error", "upgrade", null, List.of("e.sid=DBE1", "e.target_home=" + unknown,
                "e.target_version=19", "e.target_base=/u01/app/oracle"));

        assertEquals(1, run.exit);
        assertTrue(run.err.contains("Job 100 for DBE1 failed: The database upgrade failed: no version recorded for"),
                run.err);
        JsonObject stage = run.json("status.json").getJsonArray("stages").getJsonObject(0);
        // The error code is followed by '#' and more text.
        assertTrue(stage.getString("errorMessage").startsWith("ERROR1400#"), stage.toString());
        assertTrue(Files.exists(run.logs.resolve("status/DBE1_dbupgrade.failure")));
        // POSTCHECKS wrote no checklist, so it never ran after the failed upgrade.
        assertFalse(Files.exists(run.logs.resolve("DBE1/100/postchecks/DBE1_checklist.cfg")));
    }

    @Test
    void aBadValueOrABrokenRuleRefusesTheEntry() throws Exception {
        seed("DBV1");
        // Entry a has an invalid restoration value; entry b uses DBV1 again, with release 21, no
        // target_home and no target_cdb.
        List<String> entries = entry("a", "DBV1", "restoration=maybe");
        entries.addAll(List.of("b.sid=DBV1", "b.source_home=" + source, "b.target_version=21"));

        Run run = run("config", "analyze", null, entries);

        // Both entries are refused, so no database is left to work on and the program exits with
        // 1.
        assertEquals(1, run.exit);
        assertTrue(run.err.contains("The entry a is not run: Invalid value of restoration: maybe (yes or no)"), run.err);
        assertTrue(run.err.contains("The entry b is not run: A non-CDB needs a target CDB for release 20 or later"
                + " DBV1 DBV1 is a non-CDB: a target of release 20 or later needs target_cdb"), run.err);
        assertTrue(run.err.contains("No database to work on"));
    }
}
