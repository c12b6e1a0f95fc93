/*
 * Runs the post-upgrade stage once per test and checks its effects on the instance status, the
 * spfile in the home's dbs folder and a file written by the after-action. job() empties a folder,
 * builds a home and seeds database PA1, then registers a job and stores the RAC flag in that job's
 * context. It also writes the after-upgrade pfile under logs/temp and attaches a shell
 * after-action that writes $ORACLE_SID to a file named ran and exits with the given code. The
 * fields dir, home and uc are filled by job(), so each test calls it before building
 * AutoUpgPostActions with the returned job id.
 */
package oracle.upgrade.autoupgrade.postupgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.Jobs;
import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.dispatcher.helper.ContextValues;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;

class AutoUpgPostActionsTest {

    /**
     * Reassigned by every job() call; a test reads them only after its own job() call.
     */
    private Path dir;
    private String home;
    private UpgradeConfig uc;

    /**
     * A database open from its home, the after-upgrade parameter file, the RAC flag PREUPGRADE
     * records, and an after-action script ending with exit code exit.
     *
     * @return the job id
     */
    private int job(String name, String rac, int exit) throws Exception {
        dir = Fixtures.dir(name);
        home = Fixtures.home(name + "-home");
        uc = Fixtures.config("PA1", home);
        Fixtures.seed(uc, Jobs.resource("boot/database.sql"));
        int jobId = Jobs.register(uc, dir.resolve("logs"));
        // The flag goes into the registered job's context under the rac key, where the post
        // actions find it by job id; the tests pass "n" and "y" to reach the two outcomes.
        AutoUpgMain.jobsTable.get(jobId).addJobContext(ContextValues.rac.name(), rac);
        // The pfile name carries the SID and sits under logs/temp; the first test expects its
        // single line to reappear unchanged in spfilePA1.ora.
        Files.write(dir.resolve("logs/temp/after_upgrade_pfile_PA1.ora"), List.of("*.compatible='19.0.0'"));
        Path script = Files.write(dir.resolve("after.sh"), List.of("#!/bin/bash", "echo $ORACLE_SID > " + dir.resolve("ran"),
                "exit " + exit));
        script.toFile().setExecutable(true);
        // The third argument is true, and the second test relies on it: the action's exit code 3
        // is expected to fail the whole stage with ERROR1511.
        uc.setAfterAction(UserAction.newUserAction(script.toString(), UserAction.Type.SHELL, true));
        return jobId;
    }

    @Test
    void theDatabaseGetsItsFinalSpfileAndRestartsThenTheAfterActionRuns() throws Exception {
        int jobId = job("postupgrade", "n", 0);

        // Non-RAC path: the spfile is made from the pfile, the instance is expected to report
        // OPEN, and the ran file shows that the action ran with ORACLE_SID PA1.
        new AutoUpgPostActions(uc, Fixtures.logger(dir), jobId).runPostActions();

        assertEquals(List.of("*.compatible='19.0.0'"), Files.readAllLines(Paths.get(home, "dbs", "spfilePA1.ora")));
        assertEquals(List.of("OPEN"), Fixtures.sql(uc).quickSQL("select status from sys.v$instance;"));
        assertEquals(List.of("PA1"), Files.readAllLines(dir.resolve("ran")));
    }

    @Test
    void aRacDatabaseIsLeftDownForTheClusterAndAFailingCriticalActionFailsTheStage() throws Exception {
        int jobId = job("postupgrade-rac", "y", 3);

        AutoUpgException e = assertThrows(AutoUpgException.class,
                () -> new AutoUpgPostActions(uc, Fixtures.logger(dir), jobId).runPostActions());

        assertEquals("ERROR1511", e.getMessage());
        // With RAC set to "y", no spfile is written and the database stays CLOSED; the ran file
        // still holds PA1, so the action ran before its failure raised the error.
        assertFalse(Files.exists(Paths.get(home, "dbs", "spfilePA1.ora")));
        assertEquals(DBStatus.CLOSED, Database.useTarget(Fixtures.logger(dir), uc, "POSTUPGRADE").getDbStatus());
        assertEquals(List.of("PA1"), Files.readAllLines(dir.resolve("ran")));
    }
}
