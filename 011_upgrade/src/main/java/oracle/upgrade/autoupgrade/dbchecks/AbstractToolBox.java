package oracle.upgrade.autoupgrade.dbchecks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.commons.dbinspector.DBUpgradeInspector;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

/**
 * Base of the toolboxes that run a job's checks or fixups: the work runs on an action worker
 * while a gossip worker keeps the job's pulse, and a stop request reaches both.
 */
abstract class AbstractToolBox extends BackBone implements Stoppable {

    private static final long PULSE_MILLIS = 1000;

    private final UpgLogger toolLogger;
    private final UpgradeConfig toolConfig;
    private final Stage toolStage;

    DBUpgradeInspector dbUpgradeInspector = null;
    Thread actionWorker = null;
    /** Replaced by startGossipWorker; a worker that fails before that interrupts this one. */
    Thread gossipWorker = new Thread();
    volatile boolean interrupted = false;
    Map<String, List<CheckResult>> checkList = null;

    AbstractToolBox(UpgLogger logger, UpgradeConfig uc, Stage stage) {
        this.toolLogger = logger;
        this.toolConfig = uc;
        this.toolStage = stage;
    }

    @Override
    public void stopNow() {
        interrupted = true;
        if (dbUpgradeInspector != null) {
            dbUpgradeInspector.stopNow();
        }
        if (actionWorker != null) {
            actionWorker.interrupt();
        }
    }

    /**
     * Pulses the job while the action worker runs, and returns once the worker has ended.
     */
    void startGossipWorker() {
        final Thread worker = actionWorker;
        gossipWorker = new Thread(() -> {
            try {
                while (worker.isAlive()) {
                    pulse();
                    worker.join(PULSE_MILLIS);
                }
            } catch (InterruptedException e) {
                // the worker failed or was stopped
            }
        }, "gossip-" + toolConfig.getSID() + "-" + toolStage);
        gossipWorker.start();
        try {
            gossipWorker.join();
            worker.join();
        } catch (InterruptedException e) {
            interrupted = true;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * @param file the list of what failed to run, one "container,check" a line
     * @param execStatus not 0 when the stage itself failed
     * @param msgLoc what failed, when the stage itself failed
     * @return what failed, or null when nothing did
     */
    String failedList(String file, int execStatus, String msgLoc) {
        if (execStatus != 0) {
            return msgLoc == null ? "" : msgLoc;
        }
        File failed = new File(file);
        if (!failed.isFile()) {
            return null;
        }
        try {
            return String.join(" ", Files.readAllLines(failed.toPath()));
        } catch (IOException e) {
            toolLogger.warn(e.getMessage(), e);
            return file;
        }
    }
}
