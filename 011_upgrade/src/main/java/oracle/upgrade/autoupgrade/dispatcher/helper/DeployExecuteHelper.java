/*
 * All four public entry points run the same loop over the shared stage queue. poll empties that
 * queue, so it holds the stages for a single run. killStage may come from another thread: it sets
 * killed, which the loop reads before each stage, and forwards the stop to the wrapper. The
 * wrapper fills runErrors during a stage, and the loop drains it after every stage, even one that
 * throws. Every path sets the job end time, and every failure ends in an AutoUpgException for the
 * caller.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper;

import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.upgrade.autoupgrade.dispatcher.facade.subsystems.ExecutionWrapper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Operation;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;

/**
 * The stage loop of a job: takes the stages from the queue in order and runs each, reporting the
 * checks and fixups that failed to run after it. A stage that fails, or is stopped, ends the job
 * with a failure status for that stage.
 */
public class DeployExecuteHelper extends BackBone {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final Queue<String> stages;
    private final ExecutionWrapper wrapper;
    /**
     * Shared with the wrapper for the whole run and emptied after each stage.
     */
    private final BlockingQueue<String> runErrors = new LinkedBlockingQueue<>();
    /**
     * Written by killStage on another thread and read by the loop.
     */
    private volatile boolean killed = false;

    public DeployExecuteHelper(UpgradeConfig uc, int jobId, UpgLogger logger, Queue<String> stages,
            ExecutionWrapper wrapper) {
        setJobId(jobId);
        this.uc = uc;
        this.logger = logger;
        this.stages = stages;
        this.wrapper = wrapper;
    }

    public void executeAnalyze() throws AutoUpgException {
        execute();
    }

    public void executeFixups() throws AutoUpgException {
        execute();
    }

    public void executeDeploy() throws AutoUpgException {
        execute();
    }

    public void executeDeployUpgrade() throws AutoUpgException {
        execute();
    }

    public void killStage() throws AutoUpgException {
        killed = true;
        wrapper.stopNow();
    }

    private void execute() throws AutoUpgException {
        try {
            for (String name = stages.poll(); name != null; name = stages.poll()) {
                // The stage is recorded before the killed check, so an abort names the stage that
                // would have run next.
                updateStage(Stage.valueOf(name));
                ManageStatus.getInstance().getManageProgress().getProgress().getJob(uc.getSID()).setCurrentStage(name);
                if (killed) {
                    throw new JobAbortRequest();
                }
                updateOperation(Operation.EXECUTING);
                try {
                    // Passes the stage that updateStage just recorded, not the raw name.
                    wrapper.execute(getJob().getStage(), runErrors);
                } finally {
                    // Runs even when the stage throws, so failed checks and fixups are still
                    // shown.
                    reportRunErrors();
                }
            }
            // Marks the end of the last stage that ran, then the job as finished.
            setEndMark(getJob().getStage());
            updateStatus(Status.FINISHED);
        } catch (JobAbortRequest e) {
            fail(Status.ABORTED, Constants.ERROR1401);
        } catch (AutoUpgException e) {
            // Once killStage has been called, any stage failure reports ABORTED with ERROR1401
            // instead of the stage's own message.
            fail(killed ? Status.ABORTED : Status.FAILED, killed ? Constants.ERROR1401 : e.getMessage());
        } finally {
            setJobEndTime();
        }
    }

    /**
     * Always ends by throwing; the status carries code 1 and the error for the current stage.
     */
    private void fail(Status status, String error) throws AutoUpgException {
        setEndMark(getJob().getStage());
        updateErrorDetails(error);
        updateStatus(status);
        ManageStatus.getInstance().writeJsonStatus(logger, uc.getSID(), getJob().getStageName(), 1, error,
                lang.txt("DEH_STAGE_FAILED", getJob().getStageName()), lang.txt("MANUAL"), lang.txt("RETURN_ERROR"),
                true, error);
        throw new AutoUpgException(error);
    }

    /**
     * Each entry is "checkerror@@stage@@check@@container@@message" or
     * "fixuperror@@stage@@check@@container".
     */
    private void reportRunErrors() {
        for (String entry = runErrors.poll(); entry != null; entry = runErrors.poll()) {
            // The limit of 5 keeps any "@@" inside the message part. "fixuperror@@PREFIXUPS@@X@@Y"
            // gives four fields and an empty detail. Every entry needs at least four fields.
            String[] f = entry.split("@@", 5);
            // Any first field other than "checkerror" counts as a fixup error.
            String key = f[0].equals("checkerror") ? "DEH_CHECK_ERROR" : "DEH_FIXUP_ERROR";
            String detail = f.length > 4 ? f[4] : "";
            logger.warn(lang.entxt(key, uc.getSID(), f[1], f[2], f[3], detail),
                    lang.txt(key, uc.getSID(), f[1], f[2], f[3], detail));
            // Printed to the console too, in the user's language.
            System.out.println(lang.txt(key, uc.getSID(), f[1], f[2], f[3], detail));
        }
    }
}
