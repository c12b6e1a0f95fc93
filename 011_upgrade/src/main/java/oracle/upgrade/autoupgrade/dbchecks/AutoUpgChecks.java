package oracle.upgrade.autoupgrade.dbchecks;

import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * The check and fixup stages of one job. The checks of PRECHECKS or POSTCHECKS write their
 * checklist, report and status; the fixups that follow run what the checklist asks for (the one of
 * the "checklist" setting, else the one the checks wrote), then the checks run again to see what is
 * left. Checks and fixups that fail to run go to the caller's queue.
 */
public class AutoUpgChecks implements Stoppable {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final int jobId;
    private ChecksToolBox checksToolBox = null;
    private String checkListFile = null;
    private volatile AbstractToolBox running = null;

    public AutoUpgChecks(UpgradeConfig uc, UpgLogger logger, int jobId) {
        this.uc = uc;
        this.logger = logger;
        this.jobId = jobId;
    }

    /**
     * The database runs from the target home after the upgrade, and in upgrade mode from the start.
     */
    private PFileActions pFileActions(Stage stage) {
        return new PFileActions(uc, logger, stage.isPost() || AutoUpgMain.settings.getDepMode() == DeployMode.UPGRADE
                ? ExecuteSql.execFromTarget(logger, uc) : ExecuteSql.execFromSource(logger, uc));
    }

    /**
     * @param stage PRECHECKS or POSTCHECKS
     */
    public void runChecks(Stage stage, BlockingQueue<String> queue) throws AutoUpgException, JobAbortRequest {
        checksToolBox = stage == Stage.PRECHECKS ? ChecksToolBox.createPreInstance(jobId, uc, logger, pFileActions(stage))
                : ChecksToolBox.createPostInstance(jobId, uc, logger, pFileActions(stage));
        running = checksToolBox;
        checksToolBox.setModuleLoc(lang.txt("DB_CHECKS"));
        checksToolBox.initialSetup();
        checksToolBox.notifyProgress();
        runChecks();
        checksToolBox.scanResults(queue);
        ReportAssistant assistant = new ReportAssistant(uc, stage, checksToolBox.checkList);
        checksToolBox.generateReports(assistant);
        checkListFile = assistant.getCheckListFile();
        checksToolBox.setCheckStatus();
    }

    /**
     * @param stage PREFIXUPS or POSTFIXUPS, after the checks of the same side of the upgrade
     */
    public void runFixups(Stage stage, BlockingQueue<String> queue) throws AutoUpgException, JobAbortRequest {
        FixesToolBox fixesToolBox = stage == Stage.PREFIXUPS ? FixesToolBox.createPreInstance(jobId, uc, logger)
                : FixesToolBox.createPostInstance(jobId, uc, logger);
        running = fixesToolBox;
        fixesToolBox.setModuleLoc(lang.txt("DB_FIXUPS"));
        Directories dir = stage == Stage.PREFIXUPS ? Directories.PREFIXUPS_DIR : Directories.POSTFIXUPS_DIR;
        fixesToolBox.executeFixups(uc.path(dir.name()), queue,
                uc.getCheckList().equals("N/A") ? checkListFile : uc.getCheckList(), checksToolBox);
        runChecks();
        try {
            fixesToolBox.evaluateNonFixables(checksToolBox.checkList, checksToolBox);
        } catch (AutoUpgException e) {
            throw e;
        } catch (Exception e) {
            throw new AutoUpgException(e.getMessage());
        }
        fixesToolBox.setFixupStatus();
    }

    private void runChecks() throws JobAbortRequest {
        running = checksToolBox;
        checksToolBox.startActionWorker();
        checksToolBox.startGossipWorker();
        if (checksToolBox.interrupted) {
            throw new JobAbortRequest();
        }
    }

    @Override
    public void stopNow() {
        AbstractToolBox toolBox = running;
        if (toolBox != null) {
            toolBox.stopNow();
        }
    }
}
