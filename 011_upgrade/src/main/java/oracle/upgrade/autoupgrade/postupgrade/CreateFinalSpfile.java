/*
 * Post-upgrade step that shuts down the target database and then, for a non-RAC job, rebuilds the
 * server parameter file from the pfile kept for after the upgrade. It records a PENDING, SUCCESS
 * or FAILURE status and the failure's exception, so getDetails and getENDetails can report the
 * outcome later in local and English text. The work goes through a DbCreateSpFile built in the
 * constructor. It gets a SQL executor on the target home and an error checker for the POSTUPGRADE
 * stage.
 */
package oracle.upgrade.autoupgrade.postupgrade;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.dbupgrade.DbCreateSpFile;
import oracle.upgrade.autoupgrade.dispatcher.helper.ContextValues;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.errors.CheckForErrors;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.sql.ExecuteSql;

public class CreateFinalSpfile extends BackBone implements PostUpgradeStep {

    private final Language lang = Language.getInstance();

    private final UpgradeConfig upgcfg;

    private final UpgLogger logger;

    private final DbCreateSpFile dbCreateSpFile;

    private final Database db;

    private PostActions.PostStatus spfileStatus = PostActions.PostStatus.PENDING;

    private AutoUpgException spfileException;

    CreateFinalSpfile(UpgradeConfig upgcfg, UpgLogger logger, int jobId) {
        this.upgcfg = upgcfg;
        this.logger = logger;
        setJobId(jobId);
        ManageStatus manageStatus = ManageStatus.getInstance();
        db = Database.useTarget(logger, upgcfg, Stage.POSTUPGRADE.toString());
        CheckForErrors checkForErrors = new CheckForErrors(upgcfg.getTargetHome(),
                upgcfg.getSID(), logger, upgcfg.getSID(), manageStatus, Stage.POSTUPGRADE.name());
        // The queue holds at most 2048 entries. It is handed to DbCreateSpFile and is not read in
        // this class.
        BlockingQueue<String> queue = new ArrayBlockingQueue<>(2048);
        dbCreateSpFile = new DbCreateSpFile(upgcfg, logger, ExecuteSql
                .execFromTarget(logger, upgcfg),
                checkForErrors, queue);
    }

    @Override
    public void executeStep() throws AutoUpgException {
        logger.info(lang.entxt("START"));
        // Shutdown comes first. If it throws, recreateSpfile never runs and the status stays
        // PENDING, which the detail methods report with "NONE" as the exception details.
        shutDB();
        recreateSpfile();
        logger.info(lang.entxt("STOP"));
    }

    private void recreateSpfile() throws AutoUpgException {
        String dbname = upgcfg.getSID();
        try {
            // The default here is "y", so a missing rac key skips recreation; only an explicit
            // "n", in any case, triggers it. The status still becomes SUCCESS when recreation is
            // skipped.
            if (getJobContext(ContextValues.rac.name()).orElse("y")
                    .equalsIgnoreCase("n")) {
                logger.info(lang.entxt("START") + " " + dbname);
                dbCreateSpFile.fromPfile(PFileScope.AFTER_UPGRADE);
            }
        } catch (AutoUpgException e) {
            logger.error(lang.entxt("FINAL_SPFILE_CREATION_FAIL", e), e, lang.txt("FINAL_SPFILE_CREATION_FAIL", e));
            spfileStatus = PostActions.PostStatus.FAILURE;
            // The caught exception is only logged. Callers get a new ERROR1517, which is also kept
            // so the detail methods can include it.
            spfileException = new AutoUpgException(Constants.ERROR1517);
            throw spfileException;
        }
        logger.info(lang.entxt("STOP"));
        spfileStatus = PostActions.PostStatus.SUCCESS;
    }

    private void shutDB() throws AutoUpgException {
        logger.info(lang.entxt("START"));
        db.shutDownDatabase();
        logger.info(lang.entxt("STOP"));
    }

    @Override
    public String getMessage() {
        return lang.entxt("FINAL_SPFILE_CREATION");
    }

    @Override
    public String getDetails() {
        // spfileException is always set when the status is FAILURE, because both are assigned
        // together just before the throw.
        String exceptionDetails = spfileStatus == PostActions.PostStatus.FAILURE ? spfileException.toString() : lang.txt("NONE");
        return lang.txt("FINAL_SPFILE_CREATION_DETAILS", upgcfg.getSID(), lang.txt(spfileStatus.name()), exceptionDetails);
    }

    @Override
    public String getENDetails() {
        // The English counterpart of getDetails: every text, including the status name, goes
        // through entxt.
        String exceptionDetails = spfileStatus == PostActions.PostStatus.FAILURE ? spfileException.toString() : lang.entxt("NONE");
        return lang.entxt("FINAL_SPFILE_CREATION_DETAILS", upgcfg.getSID(), lang.entxt(spfileStatus.name()), exceptionDetails);
    }
}
