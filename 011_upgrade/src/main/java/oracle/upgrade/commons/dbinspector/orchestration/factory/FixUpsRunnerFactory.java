/*
 * Turns requested fixup names per container into fixup triggers, runs them through an injected
 * runner and records the ones that failed with runtime errors. The factory owns a parallel latch,
 * a serial latch and a mutex map, and hands the same objects to the runner and to every trigger so
 * both sides synchronize on them. Callers set the runner and the mutex maker, prepare mutexes,
 * build triggers, size the thread count, call setup and then executeFixUps, which appends failures
 * to a per-stage log file. The stage must be pre-fixups or post-fixups; it picks the log file
 * names and decides whether the recycle-bin purge is added.
 */
package oracle.upgrade.commons.dbinspector.orchestration.factory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Semaphore;

import oracle.upgrade.commons.collect.Multimap;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.dbinspector.CheckList;
import oracle.upgrade.commons.dbinspector.orchestration.exec.fixups.FixUpsRunner;
import oracle.upgrade.commons.dbinspector.orchestration.threads.FixUpsCalculator;
import oracle.upgrade.commons.dbinspector.orchestration.threads.sync.IMutexMaker;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.dbinspector.tools.FixUpTrigger;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.FixupResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.WLatch;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

public class FixUpsRunnerFactory implements Stoppable {

  private final Language lang = Language.getInstance();
  private final Map<String, UpgLogger> tmpLogs;
  /**
   * Filled by the mutex maker in prepareMutexes and shared by reference with every trigger, so
   * preparation must happen before the triggers run.
   */
  private final Map<String, Semaphore> mutexes = new HashMap<>();
  private final UpgradeConfig uc;
  private final File beforeUpgPFile;
  private final File duringUpgPFile;
  private final File afterUpgPFile;
  private final SteadyData steadyData;
  private final JobProgress progress;
  /**
   * Parallel and serial latches created per factory; setFixUpsRunner passes them to the runner,
   * and each trigger receives the same instances.
   */
  private final WLatch pFxLatch = WLatch.newInstance();
  private final WLatch sFxLatch = WLatch.newInstance();
  private final UpgLogger logger;
  private final Multimap<String, FixupResult> fixupsQueue;
  private final String tempDir;
  private final WLatch latch;
  private final FixUpsCalculator calculator;
  private final Stage stage;
  private final String fixupLogPath;
  private final String fixupLogPathLogPointer;

  /**
   * Thread count passed to the runner; it stays 1 unless calculateThreadsToUse replaces it with
   * the calculator's value.
   */
  private int magicNumber = 1;

  private FixUpsRunner fixUpsRunner = null;
  private IMutexMaker mutexMaker = null;

  public FixUpsRunnerFactory(Map<String, UpgLogger> tmpLogs, UpgradeConfig uc,
          File beforeUpgPFile, File duringUpgPFile, File afterUpgPFile,
          SteadyData steadyData, JobProgress progress, UpgLogger logger,
          Multimap<String, FixupResult> fixupsQueue,
          String tempDir, WLatch latch, Stage stage, String logsBase) {
    this.tmpLogs = Objects.requireNonNull(tmpLogs);
    this.uc = Objects.requireNonNull(uc);
    this.beforeUpgPFile = Objects.requireNonNull(beforeUpgPFile);
    this.duringUpgPFile = Objects.requireNonNull(duringUpgPFile);
    this.afterUpgPFile = Objects.requireNonNull(afterUpgPFile);
    this.steadyData = Objects.requireNonNull(steadyData);
    this.progress = Objects.requireNonNull(progress);
    this.logger = Objects.requireNonNull(logger);
    this.fixupsQueue = Objects.requireNonNull(fixupsQueue);
    this.tempDir = Objects.requireNonNull(tempDir);
    this.latch = Objects.requireNonNull(latch);
    this.calculator = new FixUpsCalculator(uc, logger, steadyData);
    // There is no null check here; a null stage fails with a NullPointerException on the equals
    // call just below.
    this.stage = stage;
    // Only the two fixup stages are accepted. For PREFIXUPS the failure log becomes logsBase plus
    // failed_prefixups.log, and any other stage throws IllegalArgumentException carrying the stage
    // name.
    if (stage.equals(Stage.PREFIXUPS)) {
      this.fixupLogPath = logsBase + File.separator + "failed_prefixups.log";
      // Bracketed path pattern written as the last line of the failure log to point readers at the
      // per-fixup logs.
      this.fixupLogPathLogPointer = "[" + logsBase + File.separator + "prefixups_***.log]";
    } else if (stage.equals(Stage.POSTFIXUPS)) {
      this.fixupLogPath = logsBase + File.separator + "failed_postfixups.log";
      this.fixupLogPathLogPointer = "[" + logsBase + File.separator + "postfixups_***.log]";
    } else {
      throw new IllegalArgumentException(stage.name());
    }
  }

  /**
   * Sets up the fixup runner for the execute() method.
   *
   * @param allFixUps fixups to run
   */
  public void setup(List<FixUpTrigger> allFixUps) {
    // Requires setFixUpsRunner to have been called first, because the runner field is dereferenced
    // without a check.
    this.fixUpsRunner.setup(allFixUps);
  }

  /**
   * Executes the fixups set up earlier and reports the ones that failed
   * with runtime errors.
   *
   * @throws InterruptedException
   */
  public void executeFixUps() throws InterruptedException {
    this.fixUpsRunner.execute(this.magicNumber);
    // Failures are reported only after execute returns, so a run that is interrupted skips the
    // report.
    reportFixupsWithRuntimeErrors(this.fixUpsRunner.getFixupsWithRuntimeErrors(), this.fixupLogPath);
  }

  @Override
  public void stopNow() {
    if (this.fixUpsRunner != null) {
      this.fixUpsRunner.stopNow();
    }
  }

  /**
   * Calculates the number of threads to use for the given number of fixups.
   *
   * @param totalFixUps number of fixups to run
   */
  public void calculateThreadsToUse(int totalFixUps) {
    this.calculator.setAllFixUps(totalFixUps);
    // The thread count depends on how many fixups will run, so call this after building the
    // trigger list and before executeFixUps.
    this.magicNumber = this.calculator.getThreadCount();

  }

  /**
   * Lets the mutex maker prepare the mutexes used by the fixups.
   */
  public void prepareMutexes() {
    // Requires setMutexMaker first; the maker fills the shared map in place using the upgrade
    // config.
    this.mutexMaker.prepareMutexes(this.mutexes, this.uc);
  }

  /**
   * Sets the fixup runner and hands it the parallel and serial latches
   *
   * @param fixUpsRunner runner to use
   */
  public void setFixUpsRunner(FixUpsRunner fixUpsRunner) {
    this.fixUpsRunner = fixUpsRunner;
    this.fixUpsRunner.setParallelLatch(this.pFxLatch);
    this.fixUpsRunner.setSerialLatch(this.sFxLatch);
  }

  /**
   * Sets the strategy used to create mutexes
   *
   * @param mutexMaker mutex strategy
   */
  public void setMutexMaker(IMutexMaker mutexMaker) {
    this.mutexMaker = mutexMaker;
  }

  /**
   * Retrieve the fixups that failed with exceptions
   *
   * @return fixup names by container, empty if no runner is set
   */
  public Map<String, List<String>> getFixupsWithRuntimeErrors() {
    if (this.fixUpsRunner == null) {
      // Returns a new empty map rather than null, so callers can iterate without checking.
      return new HashMap<>();
    }
    return this.fixUpsRunner.getFixupsWithRuntimeErrors();
  }

  /**
   * Builds the triggers for all fixable checks requested per container.
   *
   * @param fixUps requested check names by container
   * @return fixup triggers to run
   */
  public List<FixUpTrigger> getAllTheFixUpsThatWillRun(
          Map<String, List<String>> fixUps) {

    List<FixUpTrigger> filteredChecks = new ArrayList<>();

    for (Map.Entry<String, List<String>> e : fixUps.entrySet()) {
      final String conName = e.getKey();
      // May add a name to the caller's list in place, so the lists in the map must be mutable.
      final List<String> checkNames = applyBusinessRules(e.getValue(), conName);
      final UpgLogger xlogger;
      // In a non-CDB every entry uses the SID's logger, whatever the map key is.
      if (this.uc.isCdb()) {
        xlogger = this.tmpLogs.get(conName);
      } else {
        xlogger = this.tmpLogs.get(this.uc.getSID());
      }

      final ChecksEngine engine = new ChecksEngine(xlogger,
              this.uc,
              this.stage,
              this.beforeUpgPFile,
              this.duringUpgPFile,
              this.afterUpgPFile,
              this.steadyData,
              this.tempDir);

      final CheckList checkList = new CheckList(engine);
      for (String checkName : checkNames) {

        // Names match case-insensitively and every matching check is taken. A name listed twice
        // yields two triggers, and a name with no match produces nothing and logs no message.
        for (Check check : checkList.getChecks()) {
          if (check.getCheckName().equalsIgnoreCase(checkName)) {

            if (!check.isFixable()) {
              this.logger.info(lang.entxt("DBUI_INVALID_FIXUP_REQUESTED", checkName, conName));
              continue;
            }

            String fixUpOracleHome;
            // Fixups for pre-upgrade checks run from the source home; checks of any other stage
            // use the target home.
            if (check.getStage() == Stage.PRECHECKS) {
              fixUpOracleHome = this.uc.getSourceHome();
            } else {
              fixUpOracleHome = this.uc.getTargetHome();
            }

            filteredChecks.add(new FixUpTrigger(check,
                    fixUpOracleHome,
                    conName,
                    this.logger,
                    this.latch,
                    this.sFxLatch,
                    this.pFxLatch,
                    this.progress,
                    this.mutexes,
                    this.fixupsQueue));
          }
        }
      }
    }
    return filteredChecks;
  }

  private List<String> applyBusinessRules(List<String> checksNames, String conName) {
    logger.info(lang.entxt("FURF_MSG_1", conName));
    String purge = "PURGE_RECYCLEBIN";
    // The contains test is case-sensitive. Given the stages the constructor accepts, the purge is
    // added only for PREFIXUPS; for example, a pre-fixup request of [A] becomes [A,
    // PURGE_RECYCLEBIN].
    if (!checksNames.contains(purge) && this.stage.name().toLowerCase().startsWith("pre")) {

      logger.info(lang.entxt("FURF_MSG_2", purge, conName), lang.txt("FURF_MSG_2", purge, conName));
      checksNames.add(purge);
    }

    return checksNames;
  }

  private void reportFixupsWithRuntimeErrors(Map<String, List<String>> xxFixups, String fixupLogPath) {
    // An empty map writes nothing, so the log file is neither created nor touched.
    if (xxFixups.size() == 0) {
      return;
    }

    // The count in this warning is the number of containers with failures, not the number of
    // failed fixups.
    logger.warn(lang.entxt("DBUI_ERROR_FIX_WARN", xxFixups.size(), fixupLogPath),
            lang.txt("DBUI_ERROR_FIX_WARN", xxFixups.size(), fixupLogPath));
    logger.info(lang.entxt("DBUI_FIX_SUMMARY", fixupLogPath),
            lang.txt("DBUI_FIX_SUMMARY", fixupLogPath));

    File failedFixups = new File(fixupLogPath);
    final List<String> fileList;
    // Existing lines are read first, so a container,check pair already logged by an earlier run is
    // not appended again.
    if (failedFixups.exists()) {
      fileList = Utilities.readFileToAry(fixupLogPath);
    } else {
      fileList = new ArrayList<>();
    }
    // Opened in append mode, so entries from earlier runs are kept.
    try (FileWriter fw = new FileWriter(failedFixups, true)) {
      for (String container : xxFixups.keySet()) {

        for (String checkName : xxFixups.get(container)) {

          String lineToWrite = container + "," + checkName;
          if (!fileList.contains(lineToWrite.trim())) {
            fw.write(lineToWrite + Constants.NEW_LINE);
          }

        }
      }
      // The pointer line is appended on every call that has failures, even when no new pair was
      // written.
      fw.write(lang.entxt("DBUI_LOG_POINTER",
              this.fixupLogPathLogPointer) + Constants.NEW_LINE);
    } catch (IOException e) {
      // Write failures are only logged as a warning; the method does not throw to its caller.
      logger.warn(lang.entxt("DBUI_ERR_CREATING_SUMMARY"));
    }

  }

}
