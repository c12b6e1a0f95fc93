/*
 * Full deploy job strategy. The constructor turns the job's deploy option, restoration flag and
 * edition into an ordered queue of stage names. It logs why the GRP stage is left out, then passes
 * the queue and an execution wrapper to a DeployExecuteHelper. exec() and killJob() delegate to
 * that helper.
 */
package oracle.upgrade.autoupgrade.dispatcher.strategy.strategies;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import oracle.upgrade.autoupgrade.dbchecks.AutoUpgChecks;
import oracle.upgrade.autoupgrade.dbupgrade.AutoUpgrade;
import oracle.upgrade.autoupgrade.dispatcher.facade.subsystems.ExecutionWrapper;
import oracle.upgrade.autoupgrade.dispatcher.helper.DeployExecuteHelper;
import oracle.upgrade.autoupgrade.dispatcher.strategy.interfaces.IExecuteTask;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DbEdition;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class DeployDBS extends BackBone implements IExecuteTask{

    private final DeployExecuteHelper dpe;

    public DeployDBS(final UpgradeConfig uc, final int jobId,
                     final UpgLogger logger, final AutoUpgChecks auto,
                     final AutoUpgrade autoUpgrade) {
        setJobId(jobId);
        final Language lang = Language.getInstance();
        // Restoration flow: the same stages as noBackupFlow, but with GRP between PRECHECKS and
        // PREFIXUPS.
        final List< String > backupFlow = new ArrayList<>(
          Arrays.asList(Stage.PREUPGRADE.name(),Stage.PRECHECKS.name(),
            Stage.GRP.name(), Stage.PREFIXUPS.name(),
            Stage.DRAIN.name(), Stage.DBUPGRADE.name(), Stage.POSTCHECKS.name(),
            Stage.POSTFIXUPS.name(), Stage.POSTUPGRADE.name()));
        final List<String> noBackupFlow = new ArrayList<>(
          Arrays.asList(Stage.PREUPGRADE.name(),Stage.PRECHECKS.name(),
                    Stage.PREFIXUPS.name(),
                    Stage.DRAIN.name(),Stage.DBUPGRADE.name(),
                    Stage.POSTCHECKS.name(), Stage.POSTFIXUPS.name(),
                    Stage.POSTUPGRADE.name()));
        final Queue <String> queue = new LinkedList <>();

        // Queue contents by option: normal with restoration gives the nine backupFlow stages, and
        // normal without restoration gives the eight noBackupFlow stages. Any other option except
        // sameverpdb gets its flow plus NONCDBTOPDB at the end. sameverpdb yields NONCDBTOPDB
        // alone.
        DeployOption deployOption = uc.getDeployOption();
        if(deployOption!=DeployOption.sameverpdb) {
            //add the USUAL flow
            if (uc.isRestoration()) {
                queue.addAll(backupFlow);
            } else {
                    // Skip grp stage
                    if(deployOption==DeployOption.noncdb20) {
                        // Logged only for noncdb20, in addition to the edition message below. Each
                        // message is logged in two forms, entxt and txt, keyed with the SID.
                        logger.info(lang.entxt("DD_M1", uc.getSID()), lang.txt("DD_M1", uc.getSID()));
                    }
                    // Standard Edition gets its own message and every other edition gets the
                    // generic no-backup one. Both then take the same flow.
                    if (uc.getDbEdition() == DbEdition.SE) {
                        logger.info(lang.entxt("RJ_JOB_DB_IS_SE", uc.getSID()), lang.txt("RJ_JOB_DB_IS_SE", uc.getSID()));
                    } else {
                        logger.info(lang.entxt("RJ_JOB_DB_NO_BACKUP", uc.getSID()), lang.txt("RJ_JOB_DB_NO_BACKUP", uc.getSID()));
                    }
                    queue.addAll(noBackupFlow);
            }
        }
        //add noncdb2pdb stage
        if(deployOption!=DeployOption.normal) {
            // Added after any flow stages, so for options other than normal the conversion stage
            // runs after POSTUPGRADE when that flow was queued.
            queue.add(Stage.NONCDBTOPDB.toString());
        }

        //initialize the wrapper
        final ExecutionWrapper wrapper = new ExecutionWrapper(uc, logger,jobId, auto, autoUpgrade);
        //initialize the helper
        this.dpe = new DeployExecuteHelper(uc, jobId, logger, queue, wrapper);
    }

    @Override
    public void exec() throws AutoUpgException {
        //call the executeDeploy method
        this.dpe.executeDeploy();

    }

    /**
     * Stops the current stage via the helper built in the constructor.
     */
    public void killJob() throws AutoUpgException {
        this.dpe.killStage();
    }
}
