package oracle.upgrade.autoupgrade.dispatcher.facade.subsystems;

import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.dbchecks.AutoUpgChecks;
import oracle.upgrade.autoupgrade.dbupgrade.AutoUpgrade;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

/**
 * Runs one stage of a job on the subsystem that does it: the checks and fixups, or the database
 * upgrade.
 */
public class ExecutionWrapper implements Stoppable {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final int jobId;
    private final AutoUpgChecks auto;
    private final AutoUpgrade autoUpgrade;

    public ExecutionWrapper(UpgradeConfig uc, UpgLogger logger, int jobId, AutoUpgChecks auto) {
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
            case PRECHECKS:
            case POSTCHECKS:
                auto.runChecks(stage, queue);
                break;
            case PREFIXUPS:
            case POSTFIXUPS:
                auto.runFixups(stage, queue);
                break;
            case DBUPGRADE:
                autoUpgrade.upgrade();
                break;
            default:
                throw new IllegalArgumentException(stage.name());
        }
    }

    @Override
    public void stopNow() {
        auto.stopNow();
        if (autoUpgrade != null) {
            autoUpgrade.stopNow();
        }
    }
}
