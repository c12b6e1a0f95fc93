/*
 * Drives DBUpgradeInspector through checks and fixups against seeded databases, and FixupParser
 * through a checklist file. inspector() builds the inspector with the test folder as both temp dir
 * and logs base, so the per-database log and the failed_<stage>.log files the tests read land
 * there. executeChecks returns, per container, the checks that did not pass, while checks that
 * could not run are listed in failed_prechecks.log and in getChecksWithRuntimeErrors.
 * executeFixups edits the during and after pfiles and runs SQL. Its failures come back from
 * getFixupsWithRuntimeErrors and are written to failed_prefixups.log.
 */
package oracle.upgrade.commons.dbinspector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

class DBUpgradeInspectorTest {

    /**
     * Before and during both set log_archive_format while after lacks it, which lets the fixup
     * test see one line rewritten in place and another appended; processes=300 shows that other
     * lines are kept.
     */
    private static DBUpgradeInspector inspector(UpgradeConfig uc, Path dir, Stage stage) throws Exception {
        UpgLogger logger = Fixtures.logger(dir);
        SteadyData steadyData = SteadyData.newSoftInstance(uc, logger, stage);
        // The steady data is loaded before it is handed to the builder, which receives it ready to
        // use.
        steadyData.loadContext();
        Files.write(dir.resolve("before.ora"), Arrays.asList("*.log_archive_format='arch_%d.arc'"));
        Files.write(dir.resolve("during.ora"), Arrays.asList("*.log_archive_format='arch_%d.arc'", "*.processes=300"));
        Files.write(dir.resolve("after.ora"), Arrays.asList("*.processes=300"));
        return DBUIBuilder.newInstance(uc, logger).autoupgradeMode().stage(stage).steadyData(steadyData)
                .jobProgress(new JobProgress()).tempDir(dir.toString()).before(dir.resolve("before.ora").toFile())
                .during(dir.resolve("during.ora").toFile()).after(dir.resolve("after.ora").toFile())
                .logsBase(dir.toString()).create();
    }

    @Test
    void checksReturnWhatDidNotPassAndLogWhatFailedToRun() throws Exception {
        Path dir = Fixtures.dir("checks");
        // With restoration set to yes, FLASH_RECOVERY_AREA_SETUP applies, and it fails here
        // because the seeded database has no recovery area.
        UpgradeConfig uc = Fixtures.config("DB19C", Fixtures.home("home-full"), "restoration", "yes");
        Fixtures.seed(uc);
        DBUpgradeInspector inspector = inspector(uc, dir, Stage.PRECHECKS);

        Map<String, List<CheckResult>> notPassed = inspector.executeChecks(Stage.PRECHECKS);

        // hidden_params passes (no hidden parameter is in the pfile); the recovery area is missing.
        assertEquals(List.of("DB19C"), new ArrayList<>(notPassed.keySet()));
        // DB19C's list holds this one ERROR result and nothing else, as the size check below
        // confirms.
        CheckResult flash = notPassed.get("DB19C").get(0);
        assertEquals("FLASH_RECOVERY_AREA_SETUP", flash.getCheckName());
        assertEquals(Check.Severity.ERROR, flash.getSeverity());
        assertEquals(1, notPassed.get("DB19C").size());
        // PL/SQL goes to H2 unchanged and fails; fixed_tables_dependency needs a target of 20 on.
        List<String> failed = Files.readAllLines(dir.resolve("failed_prechecks.log"));
        // Each line is container,CHECK, naming a check that could not run.
        assertTrue(failed.containsAll(List.of("DB19C,INVALID_LAF", "DB19C,INVALID_OBJECTS_EXIST")), failed.toString());
        assertFalse(failed.contains("DB19C,FIXED_TABLES_DEPENDENCY"));
        // Both run failures carry their database error text, which starts with ORA- here.
        assertEquals(2, inspector.getChecksWithRuntimeErrors().size());
        assertTrue(inspector.getChecksWithRuntimeErrors().get(0).getErrorMessage().startsWith("ORA-"));
        // The per-database log name uses the lower-cased SID.
        assertTrue(new File(dir.toFile(), "prechecks_db19c.log").length() > 0);
    }

    @Test
    void inACdbEachContainerRunsItsChecks() throws Exception {
        Path dir = Fixtures.dir("cdb-checks");
        UpgradeConfig uc = Fixtures.config("CDB19", Fixtures.home("home-full"), "restoration", "yes");
        uc.setCdb(true);
        // Adding PDB1 to the name list makes Fixtures.seed also build PDB1's own database.
        uc.getPdbNamesList().add("PDB1");
        Fixtures.seed(uc);
        // _pdb_only exists only in PDB1's v$parameter.
        Fixtures.sql(uc).quickSQL("PDB1", "insert into sys.v$parameter values ('_pdb_only', '1', 'FALSE', 'FALSE');");
        DBUpgradeInspector inspector = inspector(uc, dir, Stage.PRECHECKS);
        // Appended after the inspector is built; the PDB1 result below depends on the during pfile
        // being read when the checks run.
        Files.write(dir.resolve("during.ora"), List.of("*._pdb_only=1"), StandardOpenOption.APPEND);

        Map<String, List<CheckResult>> notPassed = inspector.executeChecks(Stage.PRECHECKS);

        // flash_recovery_area_setup is not PDB compatible, so it runs in the root alone.
        assertEquals(List.of("FLASH_RECOVERY_AREA_SETUP"), names(notPassed.get("CDB$ROOT")));
        assertEquals(List.of("HIDDEN_PARAMS"), names(notPassed.get("PDB1")));
        // getRawValues gives the reported parameter names, here the single _pdb_only.
        assertEquals(List.of("_pdb_only"), notPassed.get("PDB1").get(0).getRawValues());
        List<String> failed = Files.readAllLines(dir.resolve("failed_prechecks.log"));
        // INVALID_LAF fails to run in the root and in PDB1 alike, one line for each.
        assertTrue(failed.containsAll(List.of("CDB$ROOT,INVALID_LAF", "PDB1,INVALID_LAF")), failed.toString());
    }

    /**
     * Keeps result order, so the list assertions also check order.
     */
    private static List<String> names(List<CheckResult> results) {
        return results.stream().map(CheckResult::getCheckName).collect(Collectors.toList());
    }

    @Test
    void fixupsEditThePfilesAndRecompile() throws Exception {
        Path dir = Fixtures.dir("fixups");
        UpgradeConfig uc = Fixtures.config("DB19F", Fixtures.home("home-full"));
        Fixtures.seed(uc);
        DBUpgradeInspector inspector = inspector(uc, dir, Stage.PRECHECKS);

        // The list of fixup names for each container is a mutable ArrayList.
        inspector.executeFixups(Map.of("DB19F", new ArrayList<>(List.of("INVALID_LAF", "INVALID_OBJECTS_EXIST"))),
                Stage.PREFIXUPS);

        assertEquals(Map.of(), inspector.getFixupsWithRuntimeErrors());
        // In during.ora the INVALID_LAF fixup replaces the existing format line in place, ahead of
        // processes; in after.ora, which lacked it, the line is appended at the end.
        assertEquals(List.of("*.log_archive_format='%t_%s_%r.dbf'", "*.processes=300"),
                Files.readAllLines(dir.resolve("during.ora")));
        assertEquals(List.of("*.processes=300", "*.log_archive_format='%t_%s_%r.dbf'"),
                Files.readAllLines(dir.resolve("after.ora")));
        // The recompile leaves zero objects with a status other than VALID, and afterwards
        // job_queue_processes reads 4 with SYSTEM_MOD.
        assertEquals(List.of("0"), Fixtures.sql(uc).quickSQL("select count(*) from sys.dba_objects where status <> 'VALID';"));
        assertEquals(List.of("4 SYSTEM_MOD"), Fixtures.sql(uc).quickSQL(
                "select value, ismodified from sys.v$parameter where name = 'job_queue_processes';"));
        // With no fixup failing, failed_prefixups.log is never created.
        assertFalse(new File(dir.toFile(), "failed_prefixups.log").exists());
    }

    @Test
    void aFixupThatFailsIsReturnedAndListed() throws Exception {
        Path dir = Fixtures.dir("fixup-error");
        String home = Fixtures.home("home-bare");
        // Without utlprp.sql in the home, INVALID_OBJECTS_EXIST is expected to fail while
        // HIDDEN_PARAMS does not.
        Files.delete(Path.of(home, "rdbms/admin/utlprp.sql"));
        UpgradeConfig uc = Fixtures.config("DB19E", home);
        Fixtures.seed(uc);
        DBUpgradeInspector inspector = inspector(uc, dir, Stage.PRECHECKS);

        inspector.executeFixups(Map.of("DB19E", new ArrayList<>(List.of("INVALID_OBJECTS_EXIST", "HIDDEN_PARAMS"))),
                Stage.PREFIXUPS);

        assertEquals(Map.of("DB19E", List.of("INVALID_OBJECTS_EXIST")), inspector.getFixupsWithRuntimeErrors());
        // Same container,CHECK line format as the failed checks log.
        assertEquals("DB19E,INVALID_OBJECTS_EXIST", Files.readAllLines(dir.resolve("failed_prefixups.log")).get(0));
    }

    @Test
    void theChecklistGivesTheFixupsOfItsStage() throws Exception {
        Path dir = Fixtures.dir("checklist");
        // Rows are container,check,stage,runfix under a header line starting with #.
        Path checklist = Files.write(dir.resolve("checklist.cfg"), List.of("# container,check,stage,runfix",
                "DB19,INVALID_LAF,PRECHECKS,YES", "DB19,HIDDEN_PARAMS,PRECHECKS,NO", "DB19,X,POSTCHECKS,YES"));

        // For PREFIXUPS only PRECHECKS rows marked YES are kept: INVALID_LAF stays, HIDDEN_PARAMS
        // (NO) and X (POSTCHECKS) drop out.
        Map<String, List<String>> fixups = new FixupParser(Fixtures.logger(dir))
                .parse(Stage.PREFIXUPS, checklist.toString(), dir.toString(), true, false);

        // Map equality ignores the list type; the add on the next step is what shows the returned
        // lists accept new entries.
        assertEquals(Map.of("DB19", List.of("INVALID_LAF")), fixups);
        // The fixups factory adds to these lists.
        fixups.get("DB19").add("PURGE_RECYCLEBIN");
    }
}
