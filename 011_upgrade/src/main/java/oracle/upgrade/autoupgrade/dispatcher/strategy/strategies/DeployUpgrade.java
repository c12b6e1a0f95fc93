/*
 * Upgrade-phase job strategy. The constructor queues DBUPGRADE, POSTCHECKS and POSTFIXUPS in that
 * order and wraps the config, logger, checks and AutoUpgrade instance in an execution wrapper. It
 * hands both to a DeployExecuteHelper. exec() calls the helper's upgrade method and killJob()
 * stops the current stage.
 */
package oracle.upgrade.autoupgrade.dispatcher.strategy.strategies;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import oracle.upgrade.autoupgrade.dbchecks.AutoUpgChecks;
import oracle.upgrade.autoupgrade.dbupgrade.AutoUpgrade;
import oracle.upgrade.autoupgrade.dispatcher.facade.subsystems.ExecutionWrapper;
import oracle.upgrade.autoupgrade.dispatcher.helper.DeployExecuteHelper;
import oracle.upgrade.autoupgrade.dispatcher.strategy.interfaces.IExecuteTask;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class DeployUpgrade extends BackBone implements IExecuteTask {
    private final DeployExecuteHelper dpe;
    public DeployUpgrade(final UpgradeConfig uc, final int jobId,
                         final UpgLogger logger, final AutoUpgChecks auto,
                         final AutoUpgrade autoUpgrade) {
        // No prechecks or fix-ups come before DBUPGRADE in this queue. Unlike the full deploy
        // flow, it ends at POSTFIXUPS without POSTUPGRADE.
        setJobId(jobId);
        //initialize the queue
        final Queue < String > queue = new LinkedList<>(Arrays
          .asList(Stage.DBUPGRADE.toString(),
                  Stage.POSTCHECKS.toString(),
                  Stage.POSTFIXUPS.toString()));
        //initialize the wrapper
        final ExecutionWrapper wrapper = new ExecutionWrapper(uc, logger, jobId, auto, autoUpgrade);
        //initialize the helper
        this.dpe = new DeployExecuteHelper(uc, jobId, logger, queue, wrapper);
    }

    /**
     * Runs against the three-stage queue built in the constructor.
     */
    @Override
    public void exec() throws AutoUpgException {
        //call the executeDeployUpgrade of deploy execution helper
        this.dpe.executeDeployUpgrade();
    }

    /**
     * Uses the same helper as exec(), so it acts on whichever queued stage that helper is running.
     */
    public void killJob() throws AutoUpgException {
        this.dpe.killStage();
    }
}
