/*
 * Converts a non-CDB into a PDB by running a queue of task objects in order. The constructor
 * builds shared properties with a dedicated log file, a progress helper and the task list.
 * supportResume trims that list using the task name and status a previous run saved in the job
 * context. executeNonCDBToPDB polls tasks one by one, recording each name with status 1 before it
 * runs and 0 after, and clears that context only when every task succeeds. stopNow sets the abort
 * flag, stops the running task and waits until the loop clears currentTask.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;

import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.AbstractNonCDBToPDB;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.CheckPluginCompatibility;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.CreatePluggableDatabase;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.DropGRP;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.NonCDBToPDBSQL;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.OratabEntryRemoval;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.PerformDescribe;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.QuickPluginCompatibility;
import oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb.StartDB;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.NonCDBProgressHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.logger.UpgLoggerBuilder;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;

public class NonCDBToPDB extends BackBone implements Stoppable {

    private final Language lang = Language.getInstance();
    private final NonCDBToPDBProperties nonCDBToPDBProperties;
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final Queue<AbstractNonCDBToPDB> taskQueue = new LinkedList<>();
    /**
     * Volatile because stopNow reads it from another thread to find and wait on the running task;
     * null means no task is running.
     */
    private volatile AbstractNonCDBToPDB currentTask = null;
    private final NonCDBProgressHelper stageNonCDBToPDBProgress;
    private final String TASKNAME = "NCDB_TASK";
    private final String TASKSTATUS = "NCDB_TASK_STATUS";

    /**
     * setJobId comes first because getNonCDBProperties reads the job id through getJob(); the
     * properties must then exist before the progress helper and the tasks are built.
     */
    public NonCDBToPDB(UpgradeConfig uc, UpgLogger logger, int jobId) {
        setJobId(jobId);
        this.logger = logger;
        this.uc = uc;
        nonCDBToPDBProperties = getNonCDBProperties();
        stageNonCDBToPDBProgress = new NonCDBProgressHelper(nonCDBToPDBProperties);
        taskQueue.addAll(getTaskList());
    }

    /**
     * Task order depends on the deploy option. noncdb2pdb gets StartDB and DropGRP, then five
     * plugin tasks and the SQL step (8 tasks); noncdb20 gets only the SQL step; any other option
     * gets the five plugin tasks and the SQL step (6 tasks). The list is logged before and after
     * resume trimming, and an empty result throws.
     */
    private List<AbstractNonCDBToPDB> getTaskList() {
        DeployOption deployOption = uc.getDeployOption();
        List<AbstractNonCDBToPDB> taskList = new ArrayList<>();
        if (deployOption == DeployOption.noncdb2pdb) {
            taskList.add(new StartDB(nonCDBToPDBProperties));
            taskList.add(new DropGRP(nonCDBToPDBProperties));
        }
        if (deployOption != DeployOption.noncdb20) {
            taskList.addAll(Arrays.asList(  new QuickPluginCompatibility(nonCDBToPDBProperties),
                    new PerformDescribe(nonCDBToPDBProperties, true),
                    new CheckPluginCompatibility(nonCDBToPDBProperties),
                    new CreatePluggableDatabase(nonCDBToPDBProperties),
                    new OratabEntryRemoval(nonCDBToPDBProperties)));
        }
        taskList.add(new NonCDBToPDBSQL(nonCDBToPDBProperties));
        logger.info(lang.entxt("ORIGINAL_NCDB_TASKS", getClassList(taskList)));
        supportResume(taskList);

        if (taskList.size() == 0)
            throw new IllegalStateException(lang.entxt("NO_NCDB_TASKS"));
        logger.info(lang.entxt("ACTUAL_NCDB_TASKS", getClassList(taskList)));
        return taskList;
    }

    /**
     * Chooses where a rerun starts. If the last recorded task was the SQL step, it is rerun.
     * Otherwise, if the last task finished (status "0"), the run resumes after it. Otherwise the
     * last task is rerun only when the XML descriptor file exists and that task was not
     * CheckPluginCompatibility; in every other case all tasks run. Example: PerformDescribe with
     * status 0 under noncdb2pdb drops StartDB through PerformDescribe, starting at
     * CheckPluginCompatibility.
     */
    private void supportResume(List<AbstractNonCDBToPDB> taskList) {
        Optional<String> lastTask = getJobContext(TASKNAME);
        Optional<String> lastStatus = getJobContext(TASKSTATUS);

        String firstTask;
        boolean inclusive;

        if (lastTask.isPresent() && lastTask.get().equals(Utilities.getClassName(NonCDBToPDBSQL.class))) {
            firstTask = Utilities.getClassName(NonCDBToPDBSQL.class);
            inclusive = true;
        } else if (lastStatus.isPresent() && lastStatus.get().equals(String.valueOf(0))) {
            firstTask = lastTask.orElse(null);
            inclusive = false;
        } else {
            File xmlFile = new File(nonCDBToPDBProperties.getXmlDescFullPath());
            if (xmlFile.exists()) {
                if (lastTask.isPresent() && lastTask.get().equals(Utilities.getClassName(CheckPluginCompatibility.class)))
                    firstTask = null;
                else
                    firstTask = lastTask.orElse(null);
            } else
                firstTask = null;
            inclusive = true;
        }
        boolean startOver = firstTask == null;
        if (startOver)
            return;
        // Drops tasks before the first match; if no task name matches, every task is removed and
        // getTaskList throws.
        Iterator<AbstractNonCDBToPDB> i = taskList.iterator();
        while (i.hasNext()) {
            AbstractNonCDBToPDB task = i.next();
            if (!Utilities.getClassName(task.getClass()).equals(firstTask)) {
                i.remove();
                continue;
            }
            if (!inclusive)
                i.remove();
            break;
        }
    }

    /**
     * The abort flag is checked before each task, so a stop takes effect between tasks. Progress
     * is the share of dequeued tasks: with 6 tasks, after the first finishes 5 remain, giving
     * (1*100)/6 = 16. On AutoUpgException the error goes to the progress status and the job
     * context is kept for a resume. The finally block stops the stage logger and clears
     * currentTask on both success and failure.
     */
    public void executeNonCDBToPDB() throws AutoUpgException {
        stageNonCDBToPDBProgress.update(0, "");
        try {
            long totalTasks = taskQueue.size();
            while ((currentTask = taskQueue.poll()) != null) {
                if (nonCDBToPDBProperties.isAbortInitiated())
                    throw new AutoUpgException(Constants.ERROR3007);
                String taskName = Utilities.getClassName(currentTask.getClass());
                addJobContext(TASKNAME, taskName);
                addJobContext(TASKSTATUS, String.valueOf(1));
                logger.info(lang.entxt("STARTING_TASK", taskName));
                currentTask.action();
                logger.info(lang.entxt("ENDING_TASK", taskName));
                stageNonCDBToPDBProgress.update((int) (((totalTasks - taskQueue.size()) * 100) / totalTasks), "");
                addJobContext(TASKSTATUS, String.valueOf(0));
            }
        } catch (AutoUpgException aex) {
            stageNonCDBToPDBProgress.writeStatusError(aex);
            throw aex;
        } finally {
            nonCDBToPDBProperties.getLogger().stopStageLogger();
            currentTask = null;
        }

        removeJobContext(TASKNAME);
        removeJobContext(TASKSTATUS);
        stageNonCDBToPDBProgress.writeStatusSuccess();
    }

    private NonCDBToPDBProperties getNonCDBProperties() {
        String lName = "noncdb_to_pdb_" + uc.getDbName() + ".log";
        UpgLogger nonCDBToPDBLogger = new UpgLoggerBuilder(uc.path(Directories.NONCDB_TO_PDB_DIR.name()))
                .newAppender(lName.toLowerCase()).shareLocalLoggers(logger).shareIncidentLoggers(logger)
                .debug(logger.isDebug()).create();
        return new NonCDBToPDBProperties.NonCDBBuilder().job(getJob().getJobId())
                .logger(nonCDBToPDBLogger).uc(uc).stage(Stage.NONCDBTOPDB).build();
    }

    private String getClassList(List<AbstractNonCDBToPDB> taskList) {
        StringBuilder sb = new StringBuilder();
        for (AbstractNonCDBToPDB task : taskList) {
            sb.append(Utilities.getClassName(task.getClass())).append(",");
        }
        // Strips the trailing comma; an empty list gives an empty string.
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    /**
     * Returns at once when no task is running. Otherwise it polls every two seconds until the run
     * loop's finally block clears currentTask; on interruption it restores the interrupt flag and
     * stops waiting.
     */
    @Override
    public void stopNow() {
        nonCDBToPDBProperties.setAbortInitiated();

        AbstractNonCDBToPDB task = currentTask;
        if (task != null) {
            task.stopNow();

            try {
                // block until the running task has been cleared
                while (currentTask != null) {
                    Thread.sleep(2000);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
