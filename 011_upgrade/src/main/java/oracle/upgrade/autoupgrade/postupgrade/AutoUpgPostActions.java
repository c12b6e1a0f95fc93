/*
 * Runs the post-upgrade stage of one job. It opens a stage logger for postupgrade.log in the job's
 * post-upgrade directory, runs the built-in post actions, then runs the user's after-upgrade
 * script when one is configured. A nonzero result from the built-in actions stops the stage with
 * ERROR1500 before the user script runs. Start and end markers go to the job logger.
 */
package oracle.upgrade.autoupgrade.postupgrade;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.schema.actions.ActionsExecutor;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.logger.UpgLoggerBuilder;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class AutoUpgPostActions extends BackBone {

    private final Language lang = Language.getInstance();

    private final UpgradeConfig uc;

    private final UpgLogger jobLogger;

    private final UpgLogger logger;

    private final int jobId;

    public AutoUpgPostActions(UpgradeConfig uc, UpgLogger jobLogger, int jobId) {
        this.jobId = jobId;
        setJobId(jobId);
        this.uc = uc;
        this.jobLogger = jobLogger;
        // The stage logger writes its own postupgrade.log and is built to share the job logger's
        // local and incident loggers.
        logger = new UpgLoggerBuilder(uc.path(Directories.POSTUPGRADE_DIR.name()))
                .newAppender("postupgrade.log")
                .shareLocalLoggers(jobLogger)
                .shareIncidentLoggers(jobLogger).create();
    }

    public void runPostActions() throws AutoUpgException {
        try {
            jobLogger.info(lang.entxt("START"));
            final PostActions postActions = new PostActions(uc, logger, jobId);
            logger.info(lang.entxt("EXECUTING_POSTUPGRADE"));
            int runPostUpgradeActions = postActions.runPostActions();
            // Any nonzero code counts as failure. The failure message is set before the exception
            // is thrown, and the error is logged to both the stage and the job logger.
            if (runPostUpgradeActions != 0) {
                updateMessage(lang.entxt("POSTACTIONS_FAIL"));
                logger.error(lang.entxt("RETURN_ERROR"), lang.entxt("RETURN_ERROR"));
                jobLogger.error(lang.entxt("RETURN_ERROR"), lang.entxt("RETURN_ERROR"));
                throw new AutoUpgException(Constants.ERROR1500);
            }
            if (uc.getAfterAction().isUndefined()) {
                logger.info("No postupgrade user action defined");
            } else {
                logger.info("Executing after upgrade user-defined action " + uc.getAfterAction().getScript() + " " + "critical " + uc.getAfterAction().isCritical());
                try {
                    ActionsExecutor.runAfterAction(uc, logger);
                } catch (IllegalStateException e) {
                    throw new AutoUpgException(Constants.ERROR1511);
                }
            }
        } finally {
            // The finally block runs on success and on every exception, so the END marker is
            // always written and the stage logger is always stopped when this method exits.
            jobLogger.info(lang.entxt("END"));
            logger.stopStageLogger();
        }
    }
}
