/*
 * Post-upgrade step that restarts the target database. The restart happens only on non-Windows
 * hosts whose target CDB is "N/A", and not for RAC jobs. Each skipped case still ends with
 * SUCCESS. On failure the step keeps FAILURE and an ERROR1516 exception, so getDetails and
 * getENDetails can report the outcome in local and English text. Those methods name the database
 * by its database name, while the log lines use the SID.
 */
package oracle.upgrade.autoupgrade.postupgrade;

import oracle.upgrade.autoupgrade.dispatcher.helper.ContextValues;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

class FinalRestart extends BackBone implements PostUpgradeStep {

    private final Language lang = Language.getInstance();

    private final UpgradeConfig upgcfg;

    private final UpgLogger logger;

    private final Database db;

    private PostActions.PostStatus restartStatus = PostActions.PostStatus.PENDING;

    private AutoUpgException restartException;

    FinalRestart(UpgradeConfig upgcfg, UpgLogger logger, int jobId) {
        setJobId(jobId);
        this.upgcfg = upgcfg;
        this.logger = logger;
        db = Database
                .useTarget(logger, upgcfg, Stage.POSTUPGRADE.toString());
    }

    @Override
    public void executeStep() throws AutoUpgException {
        // On Windows the restart is skipped and the step reports SUCCESS without touching the
        // database.
        if (Constants.IS_WINDOWS) {
            restartStatus = PostActions.PostStatus.SUCCESS;
            return;
        }

        // Any target CDB value other than the literal "N/A" skips the restart with SUCCESS, so
        // only "N/A" reaches restartDB. A null value would throw NullPointerException here.
        if (!upgcfg.getTargetCdb().equals("N/A")) {
            restartStatus = PostActions.PostStatus.SUCCESS;
            return;
        }

        restartDB();
    }

    private void restartDB() throws AutoUpgException {
        String dbname = upgcfg.getSID();
        try {
            // Reads the key the PREUPGRADE stage writes, with default "N", so a missing value
            // means the database is restarted.
            if (getJob().getJobContext(ContextValues.rac.name()).orElse("N")
                    .equalsIgnoreCase("y")) {
                logger.info(lang.txt("RAC_NOT_RESTART"));
                // For RAC the message goes to the log and to standard output. The step then falls
                // through and still ends with SUCCESS, without a restart.
                System.out.println(lang.txt("RAC_NOT_RESTART"));
            } else {
                logger.info(lang.entxt("FINAL_RESTART_START", dbname));
                db.restartDB(Stage.POSTUPGRADE);
            }
        } catch (AutoUpgException e) {
            logger.error(lang.entxt("FINAL_RESTART_FAIL", dbname), e, lang.txt("FINAL_RESTART_FAIL", dbname));
            restartStatus = PostActions.PostStatus.FAILURE;
            // The caught exception is logged and replaced by a new ERROR1516, which is kept for
            // the detail methods.
            restartException = new AutoUpgException(Constants.ERROR1516);
            throw restartException;
        }
        logger.info(lang.entxt("FINAL_RESTART_SUCCESS",
                dbname), lang.txt("FINAL_RESTART_SUCCESS", dbname));
        restartStatus = PostActions.PostStatus.SUCCESS;
    }

    @Override
    public String getMessage() {
        return lang.entxt("FINAL_RESTART_MSG");
    }

    @Override
    public String getDetails() {
        String exceptionDetails = restartStatus == PostActions.PostStatus.FAILURE ? restartException.toString() : lang.txt("NONE");
        return lang.txt("FINAL_RESTART_DETAILS", upgcfg.getDbName(), lang.txt(restartStatus.name()), exceptionDetails);
    }

    @Override
    public String getENDetails() {
        String exceptionDetails = restartStatus == PostActions.PostStatus.FAILURE ? restartException.toString() : lang.entxt("NONE");
        return lang.entxt("FINAL_RESTART_DETAILS", upgcfg.getDbName(), lang.entxt(restartStatus.name()), exceptionDetails);
    }

}
