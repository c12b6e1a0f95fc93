/*
 * Runs the upgrade tool as a child process on the calling thread and turns its merged output into
 * the job's log, progress file and message, while stopNow may be called from another thread. Both
 * methods share the process and stopped fields under the object's lock. Either stopNow sets
 * stopped before the start, and upgrade aborts without starting the tool, or it finds the started
 * process and asks it to stop. A nonzero exit fails the stage with the last output line, a stop
 * becomes JobAbortRequest, and only a clean run writes the stage's success status.
 */
package oracle.upgrade.autoupgrade.dbupgrade;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Operation;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.ExecutionEnv;
import oracle.upgrade.commons.processes.Stoppable;

/**
 * The DBUPGRADE stage: the target home's upgrade tool, "bin/dbupgrade -l &lt;log folder&gt;", upgrades
 * the database. The tool prints "Phase n of m" as each phase starts, which goes to progress.json;
 * it stops between phases once the abort file is in its log folder.
 */
public class AutoUpgrade extends BackBone implements Stoppable {

    /**
     * Finds "Phase 3 of 10" anywhere in a line; group 1 is the phase that starts, group 2 the
     * number of phases.
     */
    private static final Pattern PHASE = Pattern.compile("Phase\\s+(\\d+)\\s+of\\s+(\\d+)");

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private volatile Process process = null;
    /**
     * Read again after the tool exits, so a stopped run reports an abort whatever its exit code.
     */
    private volatile boolean stopped = false;

    public AutoUpgrade(UpgradeConfig uc, UpgLogger logger, int jobId) {
        setJobId(jobId);
        this.uc = uc;
        this.logger = logger;
    }

    public void upgrade() throws AutoUpgException, JobAbortRequest {
        // stopNow writes the abort file into this same folder, so both places must resolve to one
        // path.
        String logDir = uc.path(Directories.DBUPGRADE_DIR.name());
        // Merging stderr into stdout lets the single reader below drain both streams.
        ProcessBuilder builder = new ProcessBuilder(uc.getTargetHome() + Constants.FILE_SEP + "bin" + Constants.FILE_SEP
                + "dbupgrade", "-l", logDir).redirectErrorStream(true);
        builder.environment().putAll(ExecutionEnv.getTargetEnv(uc).getVariables());
        // Holds the last line read: it is the error detail on a nonzero exit and the text of the
        // final 100% update, and stays empty when the tool prints nothing.
        String last = "";
        int exitCode;
        try {
            // Checking stopped and starting under the lock means stopNow sees either no process
            // and a later abort here, or the running process.
            synchronized (this) {
                if (stopped) {
                    throw new JobAbortRequest();
                }
                process = builder.start();
            }
            updateOperation(Operation.EXECUTING);
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    logger.info(line);
                    last = line;
                    Matcher phase = PHASE.matcher(line);
                    if (phase.find()) {
                        // Counts a phase as started, not done: "Phase 3 of 10" gives 100 * (3 - 1)
                        // / 10 = 20, and "Phase 1 of 10" gives 0; multiplying first keeps integer
                        // division exact enough.
                        int percent = 100 * (Integer.parseInt(phase.group(1)) - 1) / Integer.parseInt(phase.group(2));
                        updateProgress(percent, line);
                    }
                }
            }
            // The stream has hit its end here, so the wait is only for the exit status.
            exitCode = process.waitFor();
        } catch (IOException | UpgException e) {
            // Failures to read the output or to write progress both fail the stage as ERROR1400.
            throw new AutoUpgException(Constants.ERROR1400 + "#" + e.getMessage());
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the interruption treated as a stop request.
            Thread.currentThread().interrupt();
            throw new JobAbortRequest();
        }
        if (stopped) {
            throw new JobAbortRequest();
        }
        if (exitCode != 0) {
            throw new AutoUpgException(Constants.ERROR1400 + "#" + last);
        }
        // The upgrade has already succeeded, so a failed final update is only logged.
        try {
            updateProgress(100, last);
        } catch (UpgException e) {
            logger.warn(e.getMessage(), e);
        }
        ManageStatus.getInstance().writeJsonStatus(logger, uc.getSID(), Stage.DBUPGRADE.name(), 0, null,
                lang.txt("DBUPG_REASON", logDir), lang.txt("NONE"), lang.txt("RETURN_SUCCESS"), false, lang.txt("NONE"));
    }

    private void updateProgress(int percent, String line) throws UpgException {
        // The remaining share goes as text, e.g. 20 gives "80%", and the job message becomes
        // "20%".
        ManageStatus.getInstance().getManageProgress().updateUpgradeStatus(uc.path(Directories.STATUS_DIR.name()),
                uc.getSID(), uc.getSID(), Stage.DBUPGRADE.name(), line, percent, (100 - percent) + "%", line);
        updateMessage(percent + "%");
    }

    /**
     * Writes the abort file for the tool, and ends the tool when it has not stopped within
     * MAX_WAIT_FOR_UPGRADE_ABORT.
     */
    @Override
    public void stopNow() {
        Process running;
        synchronized (this) {
            stopped = true;
            // Copied under the lock; a null means upgrade has not started the tool and will see
            // stopped.
            running = process;
        }
        if (running == null) {
            return;
        }
        try {
            // An empty file is enough; the tool checks for it between phases.
            Files.write(Paths.get(uc.path(Directories.DBUPGRADE_DIR.name()),
                    oracle.upgrade.autoupgrade.utils.schema.Constants.ABORT_FILE), new byte[0]);
            // The tool gets MAX_WAIT_FOR_UPGRADE_ABORT milliseconds to stop on its own before it
            // is ended.
            if (!running.waitFor(oracle.upgrade.autoupgrade.utils.schema.Constants.MAX_WAIT_FOR_UPGRADE_ABORT,
                    TimeUnit.MILLISECONDS)) {
                running.destroy();
            }
        } catch (IOException e) {
            // Without the abort file the tool would never stop by itself, so it is ended at once.
            logger.warn(e.getMessage(), e);
            running.destroy();
        } catch (InterruptedException e) {
            // Interrupted while waiting: the tool is ended first, then the interrupt flag is
            // restored.
            running.destroy();
            Thread.currentThread().interrupt();
        }
    }
}
