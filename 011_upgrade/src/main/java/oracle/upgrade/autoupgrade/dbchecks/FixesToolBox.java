/*
 * Runs the fixups of one upgrade job for the pre-upgrade or post-upgrade stage. The long
 * executeFixups reads the fixup list from the checklist file and takes the inspector from a
 * ChecksToolBox. It then starts a worker thread that runs the fixups, collects runtime errors into
 * the caller's queue, and fails the stage if any were found. evaluateNonFixables asks the
 * ChecksToolBox which check results still block, and setFixupStatus writes the JSON status from
 * the failed-fixups log. setFixupStatus needs the inspector that executeFixups stores in the
 * inherited field.
 */
package oracle.upgrade.autoupgrade.dbchecks;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.dbinspector.DBUpgradeInspector;
import oracle.upgrade.commons.dbinspector.FixupParser;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;

class FixesToolBox extends AbstractToolBox {

  private final Language    lang = Language.getInstance();
  private final UpgradeConfig uc;
  private final UpgLogger   logger;
  private final Stage       stage;

  /**
   * Set by scanResults once any fixup reports a runtime error and never cleared; the long
   * executeFixups throws ERROR1316 while it is true.
   */
  private boolean executionWithErrors = false;
  /**
   * Filled through the setters and read only by setFixupStatus. execStatus and msgLoc go to
   * failedList, and moduleLoc goes into the reason text.
   */
  private int     execStatus    = 0;
  private String  msgLoc        = null;
  private String  moduleLoc     = null;

  private FixesToolBox(int jobId, UpgradeConfig uc, UpgLogger logger, Stage stage) {
    super(logger, uc, stage);
    setJobId(jobId);
    this.uc = uc;
    this.logger = logger;
    this.stage = stage;
  }

  static FixesToolBox createPreInstance(int jobId, UpgradeConfig uc, UpgLogger logger) {
    return new FixesToolBox(jobId, uc, logger, Stage.PREFIXUPS);
  }

  static FixesToolBox createPostInstance(int jobId, UpgradeConfig uc, UpgLogger logger) {
    return new FixesToolBox(jobId, uc, logger, Stage.POSTFIXUPS);
  }

  Map <String, List<String>> createFixupLists(String rawCheckListFile) throws AutoUpgException {
    // Read Checklist and load fixes to be run
    logger.info(lang.entxt("AUC_2", rawCheckListFile));
    // A null or empty path fails with ERROR1317. The directory handed to the parser is the path up
    // to its last separator, so /work/checklist.cfg gives /work. A path with no separator makes
    // substring throw, and that, like any parser failure, is logged and becomes ERROR1313.
    if (rawCheckListFile != null && !rawCheckListFile.equals("")) {
      try {
        FixupParser fixupParser = new FixupParser(logger);
        return fixupParser.parse(this.stage, rawCheckListFile,
                rawCheckListFile.substring(0, rawCheckListFile.lastIndexOf(File.separator)),
                true, uc.isRunTimeZoneUpg());
      } catch (Exception e) {
        logger.error(e.getMessage());
        throw new AutoUpgException(Constants.ERROR1313);
      }
    } else {
      throw new AutoUpgException(Constants.ERROR1317);
    }
  }

  void notifyStatus() {
    JobProgress jobProgress = ManageStatus.getInstance().getManageProgress().getProgress().
            getJob(uc.getSID());
    // Both the fixup stage and the current stage name come from this instance's fixed stage.
    if (this.stage == Stage.PREFIXUPS) {
      jobProgress.setFixupStage(Stage.PREFIXUPS);
      jobProgress.setCurrentStage(Stage.PREFIXUPS.name());
    } else {
      jobProgress.setFixupStage(Stage.POSTFIXUPS);
      jobProgress.setCurrentStage(Stage.POSTFIXUPS.name());
    }
  }

  void executeFixups(DBUpgradeInspector dbUpgradeInspector,
                     Map <String, List<String>>fixupsList) {
    // The inspector is stored before the thread starts because scanResults and setFixupStatus read
    // it from the inherited field.
    this.dbUpgradeInspector = dbUpgradeInspector;
    actionWorker = new Thread("fixups-"+getJob().getJobId()) {
      @Override
      public void run() {
        try {
          // Unlike the checks worker, this one marks the job RUNNING itself. On interrupt it also
          // restores the thread's interrupt flag after interrupting the gossip worker.
          updateStatus(Status.RUNNING);
          dbUpgradeInspector.executeFixups(fixupsList, stage);
        } catch (InterruptedException e) {
          // Received a stop signal
          logger.info(lang.txt("INTERRUPTED_FIXUPS", uc.getSID()));
          gossipWorker.interrupt();
          Thread.currentThread().interrupt();
        } catch (Exception e) {
          logger.error(lang.entxt("ERROR_FIXUPS"), e);
          gossipWorker.interrupt();
        }
      }
    };
    actionWorker.start();
  }

  void scanResults(BlockingQueue<String> queue) {
    Map <String, List<String>> execErrorsFixup = this.dbUpgradeInspector.getFixupsWithRuntimeErrors();
    // Each failed fixup per container becomes one entry; for example, fixup F on container C in
    // stage S gives fixuperror@@S@@F@@C. Unlike check errors, no message text is added.
    for (String conName : execErrorsFixup.keySet()) {
      for (String checkName : execErrorsFixup.get(conName)) {
        String message = "fixuperror@@" + this.getJob().getStageName()
                + "@@" + checkName + "@@" + conName;
        queue.offer(message);
        executionWithErrors = true;
      }
    }
  }

  boolean isExecutionWithErrors() {
    return executionWithErrors;
  }

  /**
   * Execute fix ups
   * @param logsLocation  fixup logs directory
   * @param queue         queue receiving the fixup execution errors
   * @param checklistLocation fixup list with path
   * @param checksToolBox  checks ToolBox providing the inspector
   * @throws AutoUpgException
   * @throws JobAbortRequest
   */
  void executeFixups(String logsLocation, BlockingQueue<String> queue,
                     String checklistLocation,
                     ChecksToolBox checksToolBox) throws AutoUpgException, JobAbortRequest {

    // A LinkedHashMap keeps the containers in the order they are inserted.
    Map<String, List<String>> fixupsList = new LinkedHashMap<>();

    // In noncdb to pdb case in 20c only the postfix ups should be run on
    // PDB
    if (this.uc.getDeployOption() == DeployOption.noncdb20 && stage.isPost()) {
      Map<String, List<String>> tmp = createFixupLists(checklistLocation);
      for (String conName : tmp.keySet()) {
        if (conName.equals(uc.getTargetPdbName())) {
          List<String> fixups = tmp.get(this.uc.getTargetPdbName());
          logger.info(lang.entxt("FTM_M3", fixups.size(), conName));
          fixupsList.put(this.uc.getTargetPdbName(), fixups);
        } else {
          logger.info(lang.entxt("FTM_M4", conName));
        }
      }
      logger.info(lang.entxt("FTM_M5", fixupsList.size()));
    } else {
      fixupsList.putAll(createFixupLists(checklistLocation));
    }

    // The fixup list is read before this call, so a bad checklist throws before initialSetup runs.
    DBUpgradeInspector dbUpgradeInspector = checksToolBox.initialSetup();

    notifyStatus();

    // Execute Fixes, this executes both in pre and postFixUp modes by passing
    // checks and fixups list.
    logger.info(lang.entxt("EXECUTING_FIXUPS",uc.getSID()));
    logger.info(lang.entxt("EXECUTING_COMMANDS", lang.entxt("DBFIX_PREUPGRADE")));
    // The logs base is switched to the fixup logs directory, so setFixupStatus looks for the
    // failed-fixups log there.
    dbUpgradeInspector.setLogsBase(logsLocation);
    executeFixups(dbUpgradeInspector, fixupsList);
    startGossipWorker();
    // The interrupted flag is checked only after the gossip worker is started. A stop becomes
    // JobAbortRequest before runtime errors are scanned.
    if(interrupted) {
      throw new JobAbortRequest();
    }
    scanResults(queue);
    logger.info(lang.entxt("FINISHED_FIXUPS", uc.getSID()));
    if(isExecutionWithErrors()) {
      throw new AutoUpgException(Constants.ERROR1316);
    }
  }

  void evaluateNonFixables(Map <String, List<CheckResult>>fixupsListAfterFixes,
                           ChecksToolBox checksToolBox) throws Exception {
    // Non-fixable here means whatever getPreCheckBlockers returns for the results after fixes, one
    // "SID check" line each, and that list is empty once the job is past PREFIXUPS. In DEPLOY mode
    // a non-empty list fails the job with ERROR1312; in any other mode it is only logged as a
    // warning.
    List<String> nonFixables = checksToolBox.getPreCheckBlockers(
            fixupsListAfterFixes);
    if (nonFixables.size() > 0) {
      String nonFixableString = String.join(Constants.NEW_LINE, nonFixables);
      if (AutoUpgMain.settings.getDepMode() == DeployMode.DEPLOY) {
        logger.error(lang.entxt("FIXUPS_NON_FIXABLE", nonFixableString),
                lang.txt("FIXUPS_NON_FIXABLE", nonFixableString));
        throw new AutoUpgException(Constants.ERROR1312);
      } else {
        logger.warn(lang.entxt("FIXUPS_NON_FIXABLE", nonFixableString),
                lang.txt("FIXUPS_NON_FIXABLE", nonFixableString));
      }
    }
  }

  void setFixupStatus() {
    String sidName = uc.getSID();
    int status = 0;
    // Relies on dbUpgradeInspector having been set by executeFixups. Its logs base, the fixup logs
    // directory, gives the folder of failed_prefixups.log or failed_postfixups.log.
    String failedFixUps = dbUpgradeInspector.getLogsBase() + Constants.FILE_SEP;
    ManageStatus manageStatus = ManageStatus.getInstance();
    if (stage == Stage.PREFIXUPS) {
      failedFixUps = failedFixUps + "failed_prefixups.log";
    } else {
      failedFixUps = failedFixUps + "failed_postfixups.log";
    }
    // A non-null failedList result sets status to 1 and is shown in brackets in the reason; on
    // success the reason gets a single space instead.
    String failedFixUpsList = failedList(failedFixUps, execStatus, msgLoc);
    if (failedFixUpsList != null) {
      status = 1;
    } else {
      failedFixUpsList = "";
    }
    String message;
    try {
      if (status == 0) {
        manageStatus.writeJsonStatus(sidName, this.getJob().getStageName(),
                status, null,
                lang.txt("DBFIXUP_REASON" , moduleLoc, lang.txt("SUCCEEDED"),
                        " "), lang.txt("NONE"),
                lang.txt("RETURN_SUCCESS"), false, lang.txt("NONE"));
      } else {
        manageStatus.writeJsonStatus(sidName, this.getJob().getStageName(),
                status, null,
                lang.txt("DBFIXUP_REASON" , moduleLoc, lang.txt("FAILED"),
                        "[" + failedFixUpsList + "]"), lang.txt("MANUAL"),
                lang.txt("RETURN_ERROR"), false, lang.txt("NONE"));
      }
    } catch (UpgException e) {
      // A failed write is logged as a warning and not rethrown, so it does not change the stage
      // result.
      message = lang.entxt("ERROR_WRITING_FILE",e.getMessage(),
              lang.entxt("CONTINUE"));
      String msgloc1 = lang.txt("ERROR_WRITING_FILE",e.getMessage(),
              lang.txt("CONTINUE"));
      logger.warn(message,e, msgloc1);
    }
  }

  void setExecStatus(int execStatus) {
    this.execStatus = execStatus;
  }

  void setMsgLoc(String msgLoc) {
    this.msgLoc = msgLoc;
  }

  void setModuleLoc(String moduleLoc) {
    this.moduleLoc = moduleLoc;
  }
}
