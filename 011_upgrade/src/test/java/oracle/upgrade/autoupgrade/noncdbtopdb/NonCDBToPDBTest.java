/*
 * Runs the conversion of a non-CDB into a PDB twice on one job. The first run has an oratab path
 * that is a folder, so it throws at the oratab task; the second has a real oratab and goes on from
 * there. Between the runs the test checks the error code, the task name stored under NCDB_TASK,
 * and that PDBN exists, mounted, with no restore point. After the second run, the NCDB1 line is
 * gone from the oratab, PDBN is open read write, the task name is cleared, and a single createpdb
 * log shows that the PDB was not created again.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.Jobs;
import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;

class NonCDBToPDBTest {

    /**
     * The property holds for the whole JVM, so it is cleared after each test and does not reach
     * other tests.
     */
    @AfterEach
    void noOratab() {
        System.clearProperty("oracle.upgrade.oratab");
    }

    @Test
    void theTasksMakeThePDBAndARunResumesAtTheTaskThatFailed() throws Exception {
        Path dir = Fixtures.dir("noncdb2pdb");
        String home = Jobs.targetHome("noncdb2pdb-home", "CDBN");
        UpgradeConfig uc = Fixtures.config("NCDB1", home, "db_name", "NCDB1", "target_cdb", "CDBN",
                "target_pdb_name", "PDBN", "deploy_option", "noncdb2pdb");
        Fixtures.seed(uc, Jobs.resource("boot/database.sql"),
                "insert into sys.v$restore_point values ('AUTOUPGRADE_221145114461854_NCDB1', 'YES');", "shutdown");
        int jobId = Jobs.register(uc, dir.resolve("logs"));
        Files.write(dir.resolve("logs/temp/during_upgrade_pfile_NCDB1.ora"), List.of("*.compatible='19.0.0'"));
        UpgLogger logger = Fixtures.logger(dir);
        // An oratab that cannot be read stops the conversion at its oratab task.
        System.setProperty("oracle.upgrade.oratab", dir.toString());

        // The first run has to throw: the oratab path is a folder.
        AutoUpgException e = assertThrows(AutoUpgException.class, () -> new NonCDBToPDB(uc, logger, jobId).executeNonCDBToPDB());

        assertTrue(e.getMessage().startsWith("ERROR3000#"), e.getMessage());
        Job job = AutoUpgMain.jobsTable.get(jobId);
        // The task that failed is kept in the job context, and the second run starts from it.
        assertEquals("OratabEntryRemoval", job.getJobContext("NCDB_TASK").orElse(""));
        UpgradeConfig cdb = Fixtures.config("CDBN", home);
        cdb.setCdb(true);
        assertEquals(List.of("PDB$SEED READ ONLY", "PDBN MOUNTED"),
                Fixtures.sql(cdb).quickSQL("select name, open_mode from sys.v$pdbs order by con_id;"));
        assertEquals(List.of("0"), Fixtures.sql(cdb).quickSQL("PDBN", "select count(*) from sys.v$restore_point;"));

        // Only the line of NCDB1 is to be removed; the OTHER line stays.
        Path oratab = Files.write(dir.resolve("oratab"), List.of("NCDB1:" + home + ":N", "OTHER:/u01/db:N"));
        System.setProperty("oracle.upgrade.oratab", oratab.toString());
        new NonCDBToPDB(uc, logger, jobId).executeNonCDBToPDB();

        assertEquals(List.of("OTHER:/u01/db:N"), Files.readAllLines(oratab));
        assertEquals(List.of("PDB$SEED READ ONLY", "PDBN READ WRITE"),
                Fixtures.sql(cdb).quickSQL("select name, open_mode from sys.v$pdbs order by con_id;"));
        assertEquals(List.of("YES"), Fixtures.sql(cdb).quickSQL("PDBN", "select cdb from sys.v$database;"));
        assertFalse(job.getJobContext("NCDB_TASK").isPresent());
        // The pluggable database was created by the first run only.
        try (var logs = Files.list(dir.resolve("logs/noncdbtopdb"))) {
            // Only one createpdb log exists in the conversion's log folder after both runs.
            assertEquals(1, logs.filter(f -> f.getFileName().toString().startsWith("createpdb")).count());
        }
        assertTrue(Files.exists(dir.resolve("logs/status/NCDB1_noncdbtopdb.success")));
    }
}
