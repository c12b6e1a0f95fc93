/*
 * Runs one database's checks or fixups through a factory it sets up anew for each call: a logger
 * per container, a latch, a thread count and an executor. While a call runs, its factory is
 * published in a volatile field so that stopNow on another thread can stop it. A finally block
 * clears that field and stops the container loggers, even when the run throws. Runtime failures
 * are kept for the caller: failures of checks pile up across calls, while each fixup run that
 * completes replaces the failures of fixups.
 */
package oracle.upgrade.commons.dbinspector;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import oracle.upgrade.commons.collect.Multimap;
import oracle.upgrade.commons.dbinspector.orchestration.exec.checks.ChecksExecutor;
import oracle.upgrade.commons.dbinspector.orchestration.exec.fixups.FixUpsRunner;
import oracle.upgrade.commons.dbinspector.orchestration.factory.ChecksRunnerFactory;
import oracle.upgrade.commons.dbinspector.orchestration.factory.FixUpsRunnerFactory;
import oracle.upgrade.commons.dbinspector.orchestration.threads.ChecksCalculator;
import oracle.upgrade.commons.dbinspector.orchestration.threads.sync.ContainerMutexMaker;
import oracle.upgrade.commons.dbinspector.tools.CheckTrigger;
import oracle.upgrade.commons.dbinspector.tools.ChecksSet;
import oracle.upgrade.commons.dbinspector.tools.FixUpTrigger;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.logger.UpgLoggerBuilder;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.ResultGear;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.WLatch;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

/**
 * Runs the checks and the fixups of one database: in every PDB and the root of a CDB, or in the
 * non-CDB. Each container logs to "&lt;stage&gt;_&lt;container&gt;.log" under the logs base; checks and
 * fixups that fail to run are listed in "failed_&lt;stage&gt;.log" there. Made by DBUIBuilder.
 */
public class DBUpgradeInspector implements Stoppable {

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final ChecksSet checksSet;
    private final SteadyData steadyData;
    private final JobProgress progress;
    private final String tempDir;
    private final File before;
    private final File during;
    private final File after;
    /**
     * Not final, because setLogsBase can change it. A call already running has built its log paths
     * from the old value.
     */
    private String logsBase;
    /**
     * Handed to each ChecksExecutor and never cleared here, so it can grow over repeated
     * executeChecks calls.
     */
    private final List<ResultGear> checksWithRuntimeErrors = new ArrayList<>();
    /**
     * Empty until a fixup run completes. After that, it is replaced by a copy of that run's map.
     */
    private Map<String, List<String>> fixupsWithRuntimeErrors = new HashMap<>();
    /**
     * Holds the factory of the call in progress, or null. It is volatile so that stopNow on
     * another thread sees it.
     */
    private volatile Stoppable running = null;

    DBUpgradeInspector(DBUIBuilder builder) {
        this.uc = builder.uc;
        this.logger = builder.logger;
        this.checksSet = builder.checksSet;
        this.steadyData = builder.steadyData;
        this.progress = builder.progress;
        this.tempDir = builder.tempDir;
        this.before = builder.before;
        this.during = builder.during;
        this.after = builder.after;
        this.logsBase = builder.logsBase;
    }

    /**
     * @param stage PRECHECKS or POSTCHECKS
     * @return the checks that did not pass, by container
     */
    public Map<String, List<CheckResult>> executeChecks(Stage stage) throws InterruptedException {
        Map<String, UpgLogger> tmpLogs = containerLoggers(stage);
        WLatch latch = WLatch.newInstance();
        ChecksRunnerFactory factory = new ChecksRunnerFactory(tmpLogs, uc, before, during, after, steadyData, tempDir,
                progress, latch, new Multimap<>(), checksSet, stage);
        // A CDB gets the factory's CDB checks, and a non-CDB gets its non-CDB checks.
        List<CheckTrigger> checks = uc.isCdb() ? factory.getCDBChecks() : factory.getNonCDBChecks();
        // The latch, the thread calculator and the AtomicLong all start from the number of
        // triggers. For example, 40 triggers give each of them 40.
        latch.reset(checks.size());
        factory.setThreadCalculator(new ChecksCalculator(checks.size()));
        // The failed-checks log for PRECHECKS, for example, is <logsBase>/failed_prechecks.log.
        factory.setExecutorFlow(new ChecksExecutor(logger, uc, factory.calculateThreadCount(), checks,
                new AtomicLong(checks.size()), latch, checksWithRuntimeErrors, logsBase,
                logsBase + File.separator + "failed_" + stage.name().toLowerCase() + ".log"));
        // The factory is published only once it is fully set up, so stopNow never reaches a
        // half-built one.
        running = factory;
        try {
            return factory.executorFlow();
        } finally {
            running = null;
            // Stops every container logger even when the checks throw, InterruptedException
            // included.
            tmpLogs.values().forEach(UpgLogger::stopStageLogger);
        }
    }

    /**
     * Runs the fixups of the named checks, parallel ones first, then the serial ones.
     *
     * @param fixups check names by container; in a pre stage the lists get PURGE_RECYCLEBIN added,
     *               so they must be changeable
     * @param stage PREFIXUPS or POSTFIXUPS
     */
    public void executeFixups(Map<String, List<String>> fixups, Stage stage) throws InterruptedException {
        Map<String, UpgLogger> tmpLogs = containerLoggers(stage);
        WLatch latch = WLatch.newInstance();
        FixUpsRunnerFactory factory = new FixUpsRunnerFactory(tmpLogs, uc, before, during, after, steadyData, progress,
                logger, new Multimap<>(), tempDir, latch, stage, logsBase);
        // Setup order: the mutexes are prepared, then the runner is set, then the triggers are
        // gathered, whose count sets the thread count, and then setup gets those triggers.
        factory.setMutexMaker(new ContainerMutexMaker());
        factory.prepareMutexes();
        factory.setFixUpsRunner(new FixUpsRunner(uc, progress, latch, new AtomicLong(), logger));
        List<FixUpTrigger> triggers = factory.getAllTheFixUpsThatWillRun(fixups);
        // The thread count comes from the number of triggers gathered, not from the size of the
        // map passed in.
        factory.calculateThreadsToUse(triggers.size());
        factory.setup(triggers);
        running = factory;
        try {
            factory.executeFixUps();
            // Copied so that a later change to the factory's map leaves this one as it is. It is
            // not reached when executeFixUps throws, so the previous result stays.
            fixupsWithRuntimeErrors = new HashMap<>(factory.getFixupsWithRuntimeErrors());
        } finally {
            running = null;
            tmpLogs.values().forEach(UpgLogger::stopStageLogger);
        }
    }

    @Override
    public void stopNow() {
        // Read once into a local, so a run that ends between the null check and the call cannot
        // make it null.
        Stoppable factory = running;
        if (factory != null) {
            factory.stopNow();
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<ResultGear> getChecksWithRuntimeErrors() {
        return checksWithRuntimeErrors;
    }

    public Map<String, List<String>> getFixupsWithRuntimeErrors() {
        return fixupsWithRuntimeErrors;
    }

    public String getLogsBase() {
        return logsBase;
    }

    public void setLogsBase(String logsBase) {
        this.logsBase = logsBase;
    }

    /**
     * A CDB gets CDB$ROOT and then the PDB names of uc; a non-CDB gets just its SID. For example,
     * stage PRECHECKS and PDB SALES give the file prechecks_sales.log under logsBase.
     */
    private Map<String, UpgLogger> containerLoggers(Stage stage) {
        List<String> containers = new ArrayList<>();
        if (uc.isCdb()) {
            containers.add("CDB$ROOT");
            containers.addAll(uc.getPdbNamesList());
        } else {
            containers.add(uc.getSID());
        }
        Map<String, UpgLogger> loggers = new LinkedHashMap<>();
        for (String con : containers) {
            // Each container logger takes the local and incident loggers and the debug setting of
            // the job's logger.
            loggers.put(con, new UpgLoggerBuilder(logsBase)
                    .newAppender(stage.name().toLowerCase() + "_" + con.toLowerCase() + ".log")
                    .shareLocalLoggers(logger).shareIncidentLoggers(logger).debug(logger.isDebug()).create());
        }
        return loggers;
    }
}
