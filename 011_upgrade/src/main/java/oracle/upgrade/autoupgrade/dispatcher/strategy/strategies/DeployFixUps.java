/*
 * Fix-up job strategy. The constructor queues PRECHECKS then PREFIXUPS and builds an execution
 * wrapper that also carries the AutoUpgrade instance. It gives both to a DeployExecuteHelper.
 * exec() calls the helper's fix-up method and killJob() asks the same helper to stop its stage.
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

public class DeployFixUps extends BackBone implements IExecuteTask {
    private final DeployExecuteHelper dpe;
    public DeployFixUps(final UpgradeConfig uc, final int jobId,
                        final UpgLogger logger,
                        final AutoUpgChecks auto,
                        final AutoUpgrade autoUpgrade) {

        // The job id is stored on this object before the helper is created with the same id.
        setJobId(jobId);
        //initialize the queue
        final Queue < String > queue = new LinkedList<>(Arrays
          .asList(Stage.PRECHECKS.toString(), Stage.PREFIXUPS.toString()));
        //initialize the wrapper
        final ExecutionWrapper wrapper = new ExecutionWrapper(uc, logger, jobId,auto, autoUpgrade);
        //initialize the helper
        this.dpe= new DeployExecuteHelper(uc, jobId, logger, queue, wrapper);
    }


    /**
     * The helper was given only PRECHECKS and PREFIXUPS, in that order, for this job.
     */
    @Override
    public void exec() throws AutoUpgException {
        //call the method executeFixups of deploy execution helper
        this.dpe.executeFixups();
    }

    /**
     * Delegates to the helper that owns the queue, so it applies to whichever of the two stages is
     * current.
     */
    public void killJob() throws AutoUpgException {
        this.dpe.killStage();
    }
}
