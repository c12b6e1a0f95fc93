/*
 * Builds the check triggers to run for each database container and hands their execution to a
 * pluggable executor. Each container gets its own engine and check list. The checks are narrowed
 * by the configured checks set, by stage, by PDB compatibility in a CDB, and by source and target
 * version ranges. The remaining checks are wrapped into triggers that share one progress tracker,
 * one latch and one result queue. The thread calculator and the execution factory are injected
 * later through setters and must be set before calculateThreadCount or executorFlow is called.
 */
package oracle.upgrade.commons.dbinspector.orchestration.factory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.upgrade.commons.collect.Multimap;
import oracle.upgrade.commons.dbinspector.CheckList;
import oracle.upgrade.commons.dbinspector.orchestration.exec.checks.IChecksExecFactory;
import oracle.upgrade.commons.dbinspector.orchestration.threads.ChecksCalculator;
import oracle.upgrade.commons.dbinspector.tools.Check;
import oracle.upgrade.commons.dbinspector.tools.CheckTrigger;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.dbinspector.tools.ChecksSet;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.ResultGear;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.WLatch;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

public class ChecksRunnerFactory implements Stoppable {

  /**
   * Per-container loggers keyed by container name; getDatabaseChecksByContainer looks up the
   * logger under the same name it builds triggers for.
   */
  private final Map<String, UpgLogger> tmpLogs;
  private final UpgradeConfig uc;
  private final File beforeUpgPFile;
  private final File duringUpgPFile;
  private final File afterUpgPFile;
  private final SteadyData steadyData;
  private final String tempDir;
  private final JobProgress progress;
  private final WLatch latch;
  /**
   * Result queue shared by every trigger built here, so results from all containers land in this
   * one multimap.
   */
  private final Multimap<String, ResultGear> checksQueue;
  private final ChecksSet checksSet;
  private final Stage stage;
  /**
   * Oracle home the checks run from: the target home for POSTCHECKS and the source home for every
   * other stage, fixed at construction.
   */
  private final String checkOracleHome;

  /**
   * Both stay null until their setters are called, and calculateThreadCount and executorFlow
   * dereference them without a check.
   */
  private ChecksCalculator threadCalculator = null;
  private IChecksExecFactory execFactory = null;

  public ChecksRunnerFactory(Map<String, UpgLogger> tmpLogs, UpgradeConfig uc, File beforeUpgPFile, File duringUpgPFile,
          File afterUpgPFile, SteadyData steadyData, String tempDir, JobProgress progress, WLatch latch,
          Multimap<String, ResultGear> checksQueue, ChecksSet checksSet, Stage stage) {
    this.uc = Objects.requireNonNull(uc);
    this.checksSet = Objects.requireNonNull(checksSet);
    this.tmpLogs = Objects.requireNonNull(tmpLogs);
    this.afterUpgPFile = Objects.requireNonNull(afterUpgPFile);
    this.beforeUpgPFile = Objects.requireNonNull(beforeUpgPFile);
    this.duringUpgPFile = Objects.requireNonNull(duringUpgPFile);
    this.steadyData = Objects.requireNonNull(steadyData);
    this.tempDir = Objects.requireNonNull(tempDir);
    this.progress = Objects.requireNonNull(progress);
    this.latch = Objects.requireNonNull(latch);
    this.checksQueue = Objects.requireNonNull(checksQueue);
    this.stage = Objects.requireNonNull(stage);
    this.checkOracleHome = stage == Stage.POSTCHECKS ? uc.getTargetHome() : uc.getSourceHome();
  }

  /**
   * Sets the calculator that proposes the number of threads.
   */
  public void setThreadCalculator(ChecksCalculator checksCalculator) {
    this.threadCalculator = checksCalculator;
  }

  /**
   * Gets the thread count proposed by the calculator
   */
  public int calculateThreadCount() {
    return this.threadCalculator.getThreadCount();
  }

  /**
   * Will select the flow of checks execution
   */
  public void setExecutorFlow(IChecksExecFactory execFactory) {
    this.execFactory = execFactory;
  }

  /**
   * Runs the checks based on the execution method chosen
   */
  public Map<String, List<CheckResult>> executorFlow() throws InterruptedException {
    return this.execFactory.execute();
  }

  /**
   * Filter out the checks by matching the correct check set.
   */
  private List<Check> filterChecksByScope(Set<Check> checks) {
    // A check with RunScope ALL passes for both sets. For example, a PREUPGRADE-scoped check is
    // dropped when checksSet is AUTOUPGRADE, and any other checksSet value keeps no checks at all.
    List<Check> filteredChecks = new ArrayList<>();
    for (Check check : checks) {
      final boolean autoupg_all
              = check.getRunScope().equals(Check.RunScope.AUTOUPGRADE)
              || check.getRunScope().equals(Check.RunScope.ALL);

      final boolean preupg_all
              = check.getRunScope().equals(Check.RunScope.PREUPGRADE)
              || check.getRunScope().equals(Check.RunScope.ALL);

      if (this.checksSet == ChecksSet.AUTOUPGRADE && autoupg_all) {
        filteredChecks.add(check);
      } else if (this.checksSet == ChecksSet.PREUPGRADE && preupg_all) {
        filteredChecks.add(check);
      }
    }
    return filteredChecks;
  }

  /*
  For every check we verify if the current database version lies within
  minIncVersion (inclusive) and maxExcVersion (exclusive). "NONE" means no
  bound on that side.

  The same applies to introducedInRelease and removedInRelease against the
  target version; only as many version parts as the bound has are compared.
   */
  private boolean isThisCheckWithinRangeForTarget(Check check) {
    final String minInclusive = check.getMinIncVersion();
    final String maxExclusive = check.getMaxExcVersion();
    // Source database version; the cast requires the constant to be stored as a String.
    final String currentVersion
            = (String) steadyData.getConstants().get("DB_VERSION_4_DOTS");

    boolean minVersionInclusiveOk = minInclusive.equals("NONE");

    // The upper bound is skipped when the source is already at the highest known version, so a
    // check with a max bound still runs there.
    boolean maxVersionExclusiveOk = maxExclusive.equals("NONE")
            || steadyData.
            getConstants().
            get("C_ORACLE_HIGH_VERSION_4_DOTS").equals(currentVersion);

    if (!minVersionInclusiveOk) {
      minVersionInclusiveOk = Utilities.
              cmpVersions(currentVersion, minInclusive, Utilities.occurs(minInclusive, '.')) >= 0;
    }

    if (!maxVersionExclusiveOk) {
      maxVersionExclusiveOk = Utilities.
              cmpVersions(currentVersion, maxExclusive, Utilities.occurs(maxExclusive, '.')) < 0;
    }

    // This is the logic for introducedInRelease and removedInRelease

    final String targetIntroduced = check.getIntroducedInRelease();
    final String targetRemoved = check.getRemovedInRelease();
    // The introduced and removed bounds are compared against the target release, not the source
    // version.
    final String targetVersion = (String) steadyData.getConstants().get("C_ORACLE_HIGH_VERSIONFULL");
    boolean target_introduced_ok = targetIntroduced.equals("NONE");

    boolean target_removed_ok = targetRemoved.equals("NONE");

    if (!target_introduced_ok) {
      target_introduced_ok = Utilities.
              cmpVersions(targetVersion, targetIntroduced, Utilities.occurs(targetIntroduced, '.')) >= 0;
    }

    if (!target_removed_ok) {
      target_removed_ok = Utilities.
              cmpVersions(targetVersion, targetRemoved, Utilities.occurs(targetRemoved, '.')) < 0;
    }

    return !minVersionInclusiveOk || !maxVersionExclusiveOk
            || !target_introduced_ok || !target_removed_ok ? false : true;
  }

  /**
   * get POJOs for all checks that will be run against a specific container. A
   * check could run on non-container versions as well
   */
  private List<CheckTrigger> getDatabaseChecksByContainer(String conName) {
    // A fresh engine and check list are built on every call using that container's logger, so
    // getCDBChecks builds one for the root and one for each PDB.
    final ChecksEngine engine = new ChecksEngine(this.tmpLogs.get(conName),
            this.uc,
            this.stage,
            this.beforeUpgPFile,
            this.duringUpgPFile,
            this.afterUpgPFile,
            this.steadyData,
            this.tempDir);
    final CheckList checkList = new CheckList(engine);
    final List<Check> filteredChecks = new ArrayList<>();
    final List<Check> filteredScopes = filterChecksByScope(checkList.getChecks());

    for (Check check : filteredScopes) {
      // Checks of other stages are dropped only in POSTCHECKS; for any other stage, checks of
      // every stage pass this filter.
      if (this.stage.equals(Stage.POSTCHECKS) && !check.getStage().equals(this.stage)) {
        continue;
      }

      if (this.uc.isCdb()) {
        // In a CDB, checks not marked PDB-compatible run only in the container that the config
        // reports as root.
        if (!check.isPDBCompatible() && !this.uc.isContainerRoot(conName)) {
          continue;
        }
      }

      if (!isThisCheckWithinRangeForTarget(check)) {
        continue;
      }

      filteredChecks.add(check);
    }

    // Each trigger carries its container name plus the shared progress, latch and queue, so all
    // containers report into the same places.
    List<CheckTrigger> checksToExecute = new ArrayList<>();
    for (Check check : filteredChecks) {
      if (this.uc.isCdb()) {
        if (this.uc.isContainerRoot(conName) || check.isPDBCompatible()) {
          checksToExecute.add(new CheckTrigger(check,
                  this.checkOracleHome,
                  conName,
                  this.progress,
                  this.latch,
                  this.checksQueue));
        }
      } else {
        checksToExecute.add(new CheckTrigger(check,
                this.checkOracleHome,
                conName,
                this.progress,
                this.latch,
                this.checksQueue));
      }
    }

    return checksToExecute;
  }

  @Override
  public void stopNow() {
    // Nothing is stopped before an execution factory has been set.
    if(this.execFactory != null)
    this.execFactory.stopNow();
  }

  /**
   * Get all PDB specific checks
   */
  public List<CheckTrigger> getPDBChecks() {
    // Copied so the caller gets a list of its own.
    return new ArrayList<>(getDatabaseChecksByContainer(this.uc.getTargetPdbName()));
  }

  /**
   * Get all CDB_PDB checks
   */
  public List<CheckTrigger> getCDBChecks() {
    // Root checks come first, then each PDB's checks in the order getPdbNamesList returns the
    // names.
    List<CheckTrigger> checks
            = new ArrayList<>(getDatabaseChecksByContainer("CDB$ROOT"));
    for (String conName : this.uc.getPdbNamesList()) {
      checks.addAll(getDatabaseChecksByContainer(conName));
    }
    return checks;
  }

  /**
   * Get Non-CDB checks
   */
  public List<CheckTrigger> getNonCDBChecks() {
    // For a non-CDB the SID serves as the container name, so tmpLogs needs a logger keyed by the
    // SID.
    return getDatabaseChecksByContainer(this.uc.getSID());
  }

}
