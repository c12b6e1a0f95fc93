/*
 * Builds, inside the test JVM, the state that a job of one configuration entry needs, so that
 * tests can call stage classes without starting the program. register replaces the static settings
 * with deploy-mode Settings that hold only the given entry, and installs a jobs monitor that does
 * nothing. It then adds a running SETUP job under a new id to the static jobs table, creates a
 * folder under logs for each Directories value, and resets progress. resource reads a text file
 * from the class path, and targetHome makes a home and seeds its CDB from cdb.sql.
 */
package oracle.upgrade.autoupgrade;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.pojos.Progress;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Operation;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;

/**
 * Test helper: a deploy job of one entry, registered as AutoUpgMain registers it, its folders
 * under logs.
 */
public final class Jobs {

    private Jobs() {
    }

    /**
     * The name resolves against this class's package, so "boot/database.sql" reaches a file of the
     * boot subpackage; a name that is not found gives a null stream, and reading it then throws.
     */
    public static String resource(String name) throws Exception {
        try (InputStream in = Jobs.class.getResourceAsStream(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * A stand-in target home, and the target CDB of the SID, seeded.
     */
    public static String targetHome(String name, String cdb) throws Exception {
        String home = Fixtures.home(name);
        Fixtures.seed(Fixtures.config(cdb, home), resource("cdb.sql"));
        return home;
    }

    /**
     * @return the job id
     */
    public static int register(UpgradeConfig uc, Path logs) {
        AutoUpgMain.settings = new Settings(DeployMode.DEPLOY, false, Fixtures.logger(logs));
        AutoUpgMain.settings.getUpgradeConfigEntries().add(uc);
        AutoUpgMain.jobsMonitor = (o, arg) -> { };
        // Ids start at 100 and grow with the table: an empty table gives 100, and two jobs left by
        // earlier tests in the same JVM give 102, so a new job does not replace one of theirs.
        int jobId = 100 + AutoUpgMain.jobsTable.size();
        Job job = new Job(jobId, uc.getSID());
        job.setStage(Stage.SETUP);
        job.setOperation(Operation.PREPARING);
        job.setStatus(Status.RUNNING);
        job.setStartTime(LocalDateTime.now());
        job.initializeMarks();
        AutoUpgMain.jobsTable.put(jobId, job);
        for (Directories dir : Directories.values()) {
            File path = logs.resolve(dir.getFolder()).toFile();
            path.mkdirs();
            // Each folder is stored on the entry under the enum constant's name, while the folder
            // on disk uses getFolder.
            uc.setPath(dir.name(), path.getPath());
        }
        ManageStatus.getInstance().getManageProgress().setProgress(new Progress(AutoUpgMain.settings));
        return jobId;
    }
}
