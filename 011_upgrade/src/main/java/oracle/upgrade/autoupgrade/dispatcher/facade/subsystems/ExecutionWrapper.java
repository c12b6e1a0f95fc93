/*
 * execute runs on the job's thread and maps one stage onto its subsystem, while stopNow can come
 * from another thread. stopNow forwards to the checks object, to the upgrade object when one was
 * given, and to the NonCDBToPDB object once execute has made it. Failures pass through to the
 * caller as AutoUpgException or JobAbortRequest. The four helper stages end with the shared
 * success status; the other stages return before it.
 */
package oracle.upgrade.autoupgrade.dispatcher.facade.subsystems;

import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.dbchecks.AutoUpgChecks;
import oracle.upgrade.autoupgrade.dbupgrade.AutoUpgrade;
import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelperEngine;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDB;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.DBUtils;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

/**
 * Runs one stage of a job on the subsystem that does it: the checks and fixups, the database
 * upgrade, the steps around it, or the conversion of a non-CDB into a PDB. A stage that has no
 * status of its own gets its success written here.
 */
public class ExecutionWrapper implements Stoppable {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final int jobId;
    private final AutoUpgChecks auto;
    private final AutoUpgrade autoUpgrade;
    /**
     * Made during execute and read by stopNow on another thread; null until a NONCDBTOPDB stage
     * starts.
     */
    private volatile NonCDBToPDB nonCDBToPDB = null;

    public ExecutionWrapper(UpgradeConfig uc, UpgLogger logger, int jobId, AutoUpgChecks auto) {
        // Without an AutoUpgrade this wrapper cannot run the DBUPGRADE stage; use the other
        // constructor for it.
        this(uc, logger, jobId, auto, null);
    }

    public ExecutionWrapper(UpgradeConfig uc, UpgLogger logger, int jobId, AutoUpgChecks auto,
            AutoUpgrade autoUpgrade) {
        this.uc = uc;
        this.logger = logger;
        this.jobId = jobId;
        this.auto = auto;
        this.autoUpgrade = autoUpgrade;
    }

    /**
     * @param queue receives the checks and fixups that failed to run
     */
    public void execute(Stage stage, BlockingQueue<String> queue) throws AutoUpgException, JobAbortRequest {
        logger.info(lang.entxt("EW_STAGE", jobId, uc.getSID(), stage));
        switch (stage) {
            case PREUPGRADE:
                // Each helper stage gets a fresh engine, and engines share only what preUpgrade
                // stores in the job context. DRAIN and POSTUPGRADE treat the database as RAC only
                // when PREUPGRADE has run first; otherwise the flag reads back as "n".
                new DispatcherHelperEngine(uc, logger, jobId).preUpgrade();
                break;
            case GRP:
                new DispatcherHelperEngine(uc, logger, jobId).createGrp();
                break;
            case DRAIN:
                new DispatcherHelperEngine(uc, logger, jobId).drain();
                break;
            case POSTUPGRADE:
                new DispatcherHelperEngine(uc, logger, jobId).postUpgrade();
                break;
            case NONCDBTOPDB:
                nonCDBToPDB = new NonCDBToPDB(uc, logger, jobId);
                nonCDBToPDB.executeNonCDBToPDB();
                // return, not break: no success status is written here for this stage.
                return;
            case POSTCHECKS:
                if (uc.isCdb()) {
                    // For a CDB, the PDBs are opened read-write before the post checks run in
                    // them.
                    DBUtils.openPDBsInRWMode(uc, stage, logger);
                }
                // Checks and fixups that fail to run go into the queue; the caller reports them
                // after the stage.
                auto.runChecks(stage, queue);
                return;
            case PRECHECKS:
                auto.runChecks(stage, queue);
                return;
            case PREFIXUPS:
            case POSTFIXUPS:
                auto.runFixups(stage, queue);
                return;
            case DBUPGRADE:
                autoUpgrade.upgrade();
                return;
            default:
                // Stages with no case here, SETUP for one, are rejected.
                throw new IllegalArgumentException(stage.name());
        }
        // Reached only through a break, that is, for PREUPGRADE, GRP, DRAIN and POSTUPGRADE.
        ManageStatus.getInstance().writeJsonStatus(logger, uc.getSID(), stage.name(), 0, null, lang.txt("EW_DONE", stage),
                lang.txt("NONE"), lang.txt("RETURN_SUCCESS"), false, lang.txt("NONE"));
    }

    @Override
    public void stopNow() {
        if (nonCDBToPDB != null) {
            nonCDBToPDB.stopNow();
        }
        // Called without a null check, so every wrapper needs its checks object even when no
        // checks run.
        auto.stopNow();
        if (autoUpgrade != null) {
            autoUpgrade.stopNow();
        }
    }
}
