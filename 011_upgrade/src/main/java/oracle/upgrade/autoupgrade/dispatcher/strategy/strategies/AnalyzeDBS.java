/*
 * Analyze-only job strategy. The constructor records the job id, builds an execution wrapper
 * without an AutoUpgrade instance, and hands a one-entry stage queue holding PRECHECKS to a
 * DeployExecuteHelper. exec() and killJob() both delegate to that helper, so the constructor must
 * complete before either is called.
 */
package oracle.upgrade.autoupgrade.dispatcher.strategy.strategies;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;

import oracle.upgrade.autoupgrade.dbchecks.AutoUpgChecks;
import oracle.upgrade.autoupgrade.dispatcher.facade.subsystems.ExecutionWrapper;
import oracle.upgrade.autoupgrade.dispatcher.helper.DeployExecuteHelper;
import oracle.upgrade.autoupgrade.dispatcher.strategy.interfaces.IExecuteTask;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class AnalyzeDBS extends BackBone implements IExecuteTask {
    private final DeployExecuteHelper dpe;
    /**
     * The queue is a new LinkedList seeded from a singleton list, so the queue handed to the
     * helper is mutable even though its source list is not.
     */
    public AnalyzeDBS(final UpgradeConfig uc, final int jobId,
                      final UpgLogger logger,
                      final AutoUpgChecks auto) {
        setJobId(jobId);
        //initialize the wrapper
        final ExecutionWrapper wrapper = new ExecutionWrapper(uc, logger,jobId, auto);
        //initialize the queue
        final Queue <String> queue = new LinkedList<>(Collections.singletonList(Stage.PRECHECKS.toString()));
        //initialize the helper
        this.dpe = new DeployExecuteHelper(uc, jobId, logger, queue, wrapper);
    }

    @Override
    public void exec() throws AutoUpgException {
        //call the analyze method of deploy execution helper
        this.dpe.executeAnalyze();
    }

    /**
     * Stops the running stage through the same helper that exec() drives.
     */
    public void killJob() throws AutoUpgException {
        this.dpe.killStage();
    }
}
