/*
 * Runs the database checks of one upgrade job for either the pre-upgrade or the post-upgrade
 * stage, chosen by the factory method used. initialSetup writes the parameter files, loads
 * SteadyData and builds a DBUpgradeInspector once; startActionWorker then runs the checks on a
 * separate thread, and their results land in checkList. After the run, scanResults,
 * generateReports, getPreCheckBlockers and setCheckStatus read those results and the inspector's
 * runtime errors. They feed the caller's queue, the job context and the JSON status. The
 * inspector, checkList and worker threads are inherited fields, so setup must come before the
 * worker starts and before the status methods run.
 */
package oracle.upgrade.autoupgrade.dbchecks;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.errors.SteadyDataInitException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.Parameters;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.dbinspector.DBUIBuilder;
import oracle.upgrade.commons.dbinspector.DBUpgradeInspector;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.errors.JobAbortRequest;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.ResultGear;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;

class ChecksToolBox extends AbstractToolBox {

  private final Language lang = Language.getInstance();
  private final UpgradeConfig uc;
  private final UpgLogger logger;
  private final PFileActions pFileActions;
  /**
   * Created per instance in soft mode. stopNow forwards to it so a context load in progress can be
   * stopped, and initializeDBUI hands it to the inspector.
   */
  private final SteadyData steadyData;
  /**
   * Not final because setStage can change it. The worker thread, notifyProgress, initializeDBUI
   * and setCheckStatus all read it at call time, so a change applies to later calls.
   */
  private Stage stage;

  /**
   * Set by scanResults when any check reported an execution error and never reset, so it stays
   * true for the life of this instance.
   */
  private boolean executionWithErrors = false;
  /**
   * Filled by the setters below and read only by setCheckStatus. execStatus and msgLoc are passed
   * to failedList, and moduleLoc prefixes each failing check name in the per-check status.
   */
  private int     execStatus    = 0;
  private String  msgLoc        = null;
  private String  moduleLoc     = null;

  private ChecksToolBox(int jobId, UpgradeConfig uc, UpgLogger logger,
                        PFileActions pFileActions, Stage stage) {
    super(logger, uc, stage);
    setJobId(jobId);
    this.uc = uc;
    this.logger = logger;
    this.pFileActions = pFileActions;
    this.stage = stage;
    steadyData = SteadyData.newSoftInstance(uc, logger, stage);
  }

  /**
   * Pre and post instances differ only in their stage, which selects the checks, the progress
   * value, the failed-log name and the stage directory.
   */
  static ChecksToolBox createPreInstance(int jobId, UpgradeConfig uc, UpgLogger logger,
                                         PFileActions pFileActions) {
    return new ChecksToolBox(jobId, uc, logger, pFileActions, Stage.PRECHECKS);
  }

  static ChecksToolBox createPostInstance(int jobId, UpgradeConfig uc, UpgLogger logger,
                                          PFileActions pFileActions) {
    return new ChecksToolBox(jobId, uc, logger, pFileActions, Stage.POSTCHECKS);
  }

  /**
   * Initial setup required for both pre and postupgrade modes
   * @throws AutoUpgException
   * @throws JobAbortRequest
   */
  DBUpgradeInspector initialSetup() throws AutoUpgException, JobAbortRequest {
    // The status goes to RUNNING on every call, but the parameter files are created and the
    // inspector built only on the first call. Later calls, such as the one from
    // FixesToolBox.executeFixups, reuse the same inspector.
    this.updateStatus(Status.RUNNING);
    if (dbUpgradeInspector != null) {
      return dbUpgradeInspector;
    }
    // The parameter files must exist first because initializeDBUI passes their before, during and
    // after paths to the builder.
    createPfiles();
    return initializeDBUI();
  }

  void startActionWorker() {
    // Returns right after starting the thread, so checkList keeps its previous value until
    // executeChecks returns. An interrupt is logged as a stop and any other failure as an error;
    // in both cases the gossip worker is interrupted too.
    actionWorker = new Thread("checks-" + getJob().getJobId()) {
      @Override
      public void run() {
        try {
          if (stage == Stage.PRECHECKS) {
            checkList = dbUpgradeInspector.executeChecks(Stage.PRECHECKS);
          } else {
            checkList = dbUpgradeInspector.executeChecks(Stage.POSTCHECKS);
          }
        } catch (InterruptedException e) {
          // Received a stop signal
          logger.info(lang.txt("INTERRUPTED_CHECKS", uc.getSID()));
          gossipWorker.interrupt();
        } catch (Exception e) {
          logger.error(lang.entxt("ERROR_CHECKS"), e);
          gossipWorker.interrupt();
        }
      }
    };
    actionWorker.start();
  }

  private void createPfiles() throws AutoUpgException {
    // Hidden parameters are removed only after the files exist. An IOException from either step is
    // logged in English and localized form and becomes AutoUpgException with ERROR1318.
    try {
      pFileActions.createPFiles();
      pFileActions.removeHiddenParameters();
    } catch (IOException e) {
      logger.error(lang.entxt("CREATE_PFILE_FAILED"), e,
                   lang.txt("CREATE_PFILE_FAILED"));
      throw new AutoUpgException(Constants.ERROR1318);
    }
  }

  @Override
  public void stopNow() {
    logger.info(lang.entxt("START"));
    interrupted = true;
    if (steadyData != null) {
      steadyData.stopNow();
    }
    super.stopNow();
    logger.info(lang.entxt("END"));
  }

  DBUpgradeInspector initializeDBUI() throws SteadyDataInitException, JobAbortRequest {

    updateMessage(lang.entxt("CTB_M1"));
    // Fetched before the load so that the progress entry for this SID is handed to the inspector.
    JobProgress jobProgress = ManageStatus.getInstance().getManageProgress().getProgress().
            getJob(uc.getSID());
    // An interrupt during the load becomes JobAbortRequest; any other failure is logged and
    // becomes SteadyDataInitException. Each case first posts its own progress message.
    try {
      steadyData.loadContext();
    } catch (InterruptedException e) {
      updateMessage(lang.entxt("CTB_M2"));
      throw new JobAbortRequest();
    } catch (Exception e) {
      updateMessage(lang.entxt("CTB_M3"));
      logger.error(e.getMessage(), e);
      throw new SteadyDataInitException();
    }

    // The inspector's logs base is the stage directory, for example POSTCHECKS_DIR for a post
    // instance, and setCheckStatus later builds the failed-checks log path from it. Storing the
    // result in the inherited field is what lets initialSetup return it on later calls.
    dbUpgradeInspector = DBUIBuilder.newInstance(uc, logger).autoupgradeMode().stage(stage)
            .steadyData(steadyData).jobProgress(jobProgress)
            .tempDir(uc.path(Directories.TEMP_DIR.name()))
            .before(pFileActions.getBeforeUpgPFile())
            .during(pFileActions.getDuringUpgPFile())
            .after(pFileActions.getAfterUpgPFile())
            .logsBase(getStageDirectory(stage)).create();
    return dbUpgradeInspector;
  }

  /**
   * Sets the progress of DB Checks in JobProgress
   */
  void notifyProgress() {
    JobProgress jobProgress = ManageStatus.getInstance().getManageProgress().getProgress().
            getJob(uc.getSID());
    // Any stage other than PRECHECKS, including one set through setStage, is reported with the
    // value 2.
    if (stage == Stage.PRECHECKS) {
      jobProgress.setDBCheckStage(0);
    } else {
      jobProgress.setDBCheckStage(2);
    }
    jobProgress.setCurrentStage(stage.name());
  }

  /**
   * Returns the checks or fixups dir path based on the Stage specified
   * @param stage  Prechecks, Prefixups, Postchecks or Postfixups
   * @return  directory path of the given stage
   */
  String getStageDirectory(Stage stage) {
    // Only the four check and fixup stages have a directory; any other Stage throws
    // IllegalArgumentException carrying its name.
    switch (stage) {
      case PRECHECKS:
        return uc.path(Directories.PRECHECKS_DIR.name());
      case PREFIXUPS:
        return uc.path(Directories.PREFIXUPS_DIR.name());
      case POSTCHECKS:
        return uc.path(Directories.POSTCHECKS_DIR.name());
      case POSTFIXUPS:
        return uc.path(Directories.POSTFIXUPS_DIR.name());
      default:
        throw new IllegalArgumentException(stage.name());
    }
  }

  void generateReports(ReportAssistant assistant) throws AutoUpgException {
    // Create checklist & log files
    assistant.createReports();
    // Log that checklist file is ready
    if(!jobContextContainsKey(Parameters.CHECKLIST.val())) {
      logger.info(lang.entxt("AUC_1", assistant.getCheckListFile()));
      addJobContext(Parameters.CHECKLIST.val(), assistant.getCheckListFile());
    }
  }

  void scanResults(BlockingQueue<String> queue) {
    List<ResultGear> execErrorsCheck = this.dbUpgradeInspector.getChecksWithRuntimeErrors();
    // Only results flagged as execution errors are reported, each as one queue entry with @@
    // separators. For example, check X failing on container Y in stage S with error E gives
    // checkerror@@S@@X@@Y@@E.
    for (ResultGear result : execErrorsCheck) {
      if (result.isExecutionError()) {
        String message = "checkerror@@" + this.getJob().getStageName()
                + "@@" + result.getCheckName() + "@@"
                + result.getConName() + "@@"
                + result.getErrorMessage();
        queue.offer(message);
        executionWithErrors = true;
      }
    }
  }

  /**
   * Gets blocking check names from the map
   * @param checklist  check results per container
   * @return  list of blocking checks
   */
  List<String> getPreCheckBlockers(Map <String, List<CheckResult>> checklist) {
    // Nothing blocks once the job is past the prefixups stage
    if (this.getJob().getStage().getVal() > Stage.PREFIXUPS.getVal()) {
      return Collections.emptyList();
    }
    List<String> blockers  = new ArrayList<>();
    for (String conName : checklist.keySet()) {
      // A result blocks when it is an ERROR from PRECHECKS and is either non-fixable or the job is
      // in PREFIXUPS. For example, while the job is in PRECHECKS a fixable ERROR is skipped and a
      // non-fixable one adds "SID checkname"; in PREFIXUPS both are added.
      for (CheckResult result : checklist.get(conName)) {
        // Fixable errors only block during prefixups
        if (result.getSeverity().equals(Check.Severity.ERROR)
                && (result.getStage() == Stage.PRECHECKS)
                && !(result.isFixable()
                && (getJob().getStage() != Stage.PREFIXUPS))) {
          blockers.add(uc.getSID() + " " + result.getCheckName());
        }
      }
    }
    return blockers;
  }

  boolean isExecutionWithErrors() {
    return executionWithErrors;
  }

  void setCheckStatus() {
    // Nothing is written when setup never built an inspector, since the failed-checks log path
    // comes from its logs base.
    if (dbUpgradeInspector == null) {
      return;
    }
    ManageStatus manageStatus = ManageStatus.getInstance();
    String sidName = uc.getSID();
    int status = 0;
    String failedChecks = dbUpgradeInspector.getLogsBase() + Constants.FILE_SEP;
    if (stage == Stage.PRECHECKS) {
      failedChecks = failedChecks + "failed_prechecks.log";
    }else {
      failedChecks = failedChecks + "failed_postchecks.log";
    }
    // A non-null failedList result marks the stage failed and is appended to the reason text; null
    // means no failure and becomes an empty string.
    String failedChecksList = failedList(failedChecks, execStatus, msgLoc);
    if (failedChecksList != null) {
      status = 1;
    } else {
      failedChecksList = "";
    }
    String logFile = getJobContext(Parameters.CHECKLIST.val())
            .orElse(lang.txt("NONE"));
    String message;
    // Per-check entries are written only when failedList reported nothing. Each non-fixable ERROR
    // writes its own status with moduleLoc and the check name, and sets status to 1 so the summary
    // below reports failure. Fixable errors and other severities leave status at 0.
    if (checkList != null && status == 0) {
      for (String key : checkList.keySet()) {
        for (CheckResult cr : checkList.get(key)) {
          boolean  isFixable  = cr.isFixable();
          Check.Severity severity = cr.getSeverity();
          if (!isFixable && severity == Check.Severity.ERROR) {
            status = 1;
            try {
              manageStatus.writeJsonStatus(
                      sidName, this.getJob().getStageName(),
                      status, moduleLoc + " [" + cr.getCheckName() + "]",
                      cr.getRule().getText(),
                      cr.getAction().getText(),
                      cr.getBrokenRule().getText(), false,
                      lang.txt("NONE"));
            } catch (UpgException e) {
              message = lang.entxt("ERROR_WRITING_FILE",e.getMessage(),
                      lang.entxt("CONTINUE"));
              // A write failure is only logged, so the remaining checks and the summary still get
              // written. msgLoc is overwritten here, which changes what a later call passes to
              // failedList.
              msgLoc  = lang.txt("ERROR_WRITING_FILE",e.getMessage(),
                      lang.txt("CONTINUE"));
              logger.warn(message,e,msgLoc);
            }
          }
        }
      }
    }

    try {
      // The summary is written last, whatever happened above. It uses the checklist path from the
      // job context, or NONE if generateReports never stored one.
      if (status == 0) {
        manageStatus.writeJsonStatus(sidName, this.getJob().getStageName(),
                status, null,
                lang.txt("DBCHK_REASON", lang.txt("SUCCEEDED"), "[" + logFile + "]"),
                lang.txt("NONE"), lang.txt("RETURN_SUCCESS"), false,
                lang.txt("NONE"));
      } else {
        manageStatus.writeJsonStatus(sidName, this.getJob().getStageName(), status, null,
                lang.txt("DBCHK_REASON", lang.txt("FAILED"), "[" + logFile + "]"
                        + failedChecksList), lang.txt("MANUAL"),
                lang.txt("RETURN_ERROR"), false, lang.txt("NONE"));
      }
    } catch (UpgException e) {
      message = lang.entxt("ERROR_WRITING_FILE",e.getMessage(),
              lang.entxt("CONTINUE"));
      String msgloc1  = lang.txt("ERROR_WRITING_FILE",e.getMessage(),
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

  public void setStage(Stage stage) {
    this.stage = stage;
  }
}
