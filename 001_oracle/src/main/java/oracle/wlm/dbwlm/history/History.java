package oracle.wlm.dbwlm.history;

import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.CONFIG;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINEST;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.INFO;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.SEVERE;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMSingleStep;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.dbruntime.DBRuntimeProperties;
import oracle.wlm.dbwlm.dbruntime.WLMInternalMetrics;
import oracle.wlm.dbwlm.gimr.GIMRConnectionMgr;
import oracle.wlm.dbwlm.gimr.GIMRConnectionProvider;
import oracle.wlm.dbwlm.servicemgmt.CRSCluster;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.datacollection.SystemHistoryImpl;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.ExceptionHelper;
import oracle.wlm.servercommon.util.WLMScheduledThreadPoolExecutor;
import oracle.wlm.servercommon.util.WLMThread;
import oracle.wlm.util.TimeSource;

/**
 * History reads and writes SystemHistory to the MGMTDB.
 */
@SuppressWarnings("PMD.DataflowAnomalyAnalysis")
public class History extends WLMComponent implements WLMSingleStep {
    // Shutdown timeout for the task scheduler
    private static final int HISTORY_DEACTIVATE_TIMEOUT = 314;

    /**
     * Delay in seconds between runs of the archive task. Each run writes the
     * system history queued so far to the MGMTDB.
     */
    private static final int ARCHIVE_THREAD_TASK_DELAY = 10;

    private GIMRConnectionMgr m_GIMRConnMgr;
    private GIMRConnectionProvider m_GIMRConnProvider;
    // Local copy of the logger from the instance context.
    private final WLMLogger m_wlmLogger;
    private ScheduledExecutorService m_archiveTaskScheduler;
    private ScheduledFuture<?> m_archiveTaskResult;
    private ArchiveWriteModule m_archiveWriteModule;
    private WLMInstanceContext m_ctxt;

    private AtomicReference<SystemHistory> m_componentSystemHistoryForWrite;

    /**
     * Constructor
     * @param mediator is used by WLMComponent.
     * @param ctxt is used by WLMComponent.
     */
    public History(final WLMMediator mediator, final WLMInstanceContext ctxt, final GIMRConnectionProvider gimrConnProvider) {
        super(mediator, ctxt);
        m_WLMMediator = mediator;
        m_ctxt = ctxt;
        m_GIMRConnProvider = gimrConnProvider;
        // Save a copy of the logger locally for convenience.
        m_wlmLogger = m_WLMInstanceContext.getLogger();
        // Starts empty, so an archive run before any enqueue finds no types and writes nothing.
        m_componentSystemHistoryForWrite = new AtomicReference<>(new SystemHistoryImpl());
    }

    /**
     * Initialize the HistoryModule
     */
    @Override
    protected void init() {
        // GIMRConnectionMgr is scoped to this history component
        m_GIMRConnMgr = new GIMRConnectionMgr(m_GIMRConnProvider, m_WLMInstanceContext);
        m_archiveWriteModule = new ArchiveWriteModule(this, m_WLMInstanceContext);
        m_wlmLogger.log(INFO, "Initialized history successfully");
    }

    /**
     * Crossregister history with other components
     */
    @Override
    protected void crossRegister() {
        m_wlmLogger.log(INFO, "Crossregistered history successfully");
    }

    /**
     * Activate tasks on the component: create the GIMR connection pool and
     * schedule the archive task.
     */
    @Override
    protected void activateTasks() {
        final TimeSource ts = m_WLMInstanceContext.getTimeSource();
        WLMScheduledThreadPoolExecutor archiveTaskTPE;
        // Must precede scheduling: the first archive run starts with no delay and reads this pool.
        m_GIMRConnMgr.createGIMRConnectionPool(
            new CRSCluster(m_ctxt.getSystemID(), ""), 2);
        archiveTaskTPE =
            new WLMScheduledThreadPoolExecutor((r) -> new WLMThread(r, "DBWLM History Component " +
            ts.getTimeInMillis(), m_wlmLogger), m_WLMInstanceContext, true, "History Monitor");
        m_archiveTaskScheduler = archiveTaskTPE;
        m_archiveTaskResult =
            m_archiveTaskScheduler.scheduleWithFixedDelay(m_archiveWriteModule, 0, ARCHIVE_THREAD_TASK_DELAY, TimeUnit.SECONDS);
        m_wlmLogger.log(INFO, "The History Archive Task has been started");
    }

    /**
     * Deactivate tasks for history
     */
    @Override
    protected void deactivateTasks() {

        try {
            m_wlmLogger.log(INFO, "Attempting to deactivate History Collection Task now");
            // Deactivating a component whose archive task was never scheduled is an internal
            // error.
            if (m_archiveTaskResult == null) {
                m_wlmLogger.log(SEVERE, "Attempting to deactivate Archive Task when its not activated.");
                throw new WLMUncheckedInternalErrorException("Wlmf-3016");
            }
            if (m_archiveTaskScheduler != null) {
                // Tell the scheduler to stop running scheduled tasks and quit
                m_archiveTaskScheduler.shutdown();
                // For example, a multiplier of 1 waits 314 seconds and a multiplier of 2 waits 628
                // seconds.
                int waitTime = HISTORY_DEACTIVATE_TIMEOUT * DBRuntimeProperties.getWlmMultiplier();
                m_wlmLogger.log(CONFIG, "Using deactivation timeout of " + waitTime + " seconds for Collection Task");
                // An interrupt while awaiting termination fails the shutdown
                // of the scheduler and ends in an internal error.
                if (m_archiveTaskScheduler.awaitTermination(waitTime, TimeUnit.SECONDS)) {
                    // Cleared only after a clean termination. runTask and setFreeRunning then do
                    // nothing.
                    m_archiveTaskScheduler = null;
                    m_wlmLogger.log(INFO, "The History Archive Task has been terminated");
                } else {
                    m_wlmLogger.log(SEVERE, "Archive module scheduler halt failed");
                    throw new WLMUncheckedInternalErrorException("Wlmd-2018", "Archive Task", null);
                }
            }
        } catch (InterruptedException ie) {
            m_wlmLogger.log(SEVERE, "Unexpected interrupted exception: " + ie.getMessage());
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }
    }

    /**
     * Unregister from components
     */
    @Override
    protected void unRegister() {
        m_GIMRConnMgr.removeGIMRConnections();
        m_wlmLogger.log(INFO, "Unregistered history component successfully");
    }

    /**
     * Destroy only my local resources.
     */
    @Override
    protected void destroy() {
        m_GIMRConnMgr = null;
        m_GIMRConnProvider = null;
        m_archiveTaskScheduler = null;
        m_archiveTaskResult = null;
        m_archiveWriteModule = null;
        m_ctxt = null;
        m_componentSystemHistoryForWrite = null;
        // The logger is not cleared above because it is still used here.
        m_wlmLogger.log(INFO, "Destroyed history component successfully");
    }

    /**
     * AssertStillOK lets the component send the correct error to the user.
     *
     * This implementation checks to see if the underlying archive task is
     * done and, if so, surfaces any failure it ended with.
     */
    @Override
    public void assertStillOK() {
        if (m_Status == ComponentStatus.ACTIVATED) {
            try {
                if (m_archiveTaskResult == null) {
                    m_wlmLogger.log(SEVERE, "Archive Task not started");
                    throw new WLMUncheckedInternalErrorException("Wlmf-3016");
                }
                // get() is only called once the task is done, so this check never blocks. A
                // fixed-delay task is done only after it failed or was cancelled. A cancellation
                // arrives as CancellationException and becomes Wlmf-3016 below.
                if (m_archiveTaskResult.isDone()) {
                    // This will cause any pending failure to be cast as an
                    // ExecutionException which we will reinterpret,
                    // making sure that asynchronous failures are seen.
                    m_archiveTaskResult.get();
                }
            } catch (ExecutionException ee) {
                // Unwrap and rethrow the cause of the task failure.
                ExceptionHelper.launderThrowable(ee.getCause());
            } catch (Exception e) {
                m_wlmLogger.log(SEVERE, "Unexpected exception: " + e.getMessage());
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", e);
            }
        }
    }

    /**
     * Run a single step of the History module when single step
     * mode is enabled.
     */
    @Override
    public void runTask() {
        // Check to make sure that this function was called correctly.
        if (!m_WLMInstanceContext.singleStepEnabled()) {
            m_wlmLogger.log(SEVERE, "Single step mode is not enabled");
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }
        m_wlmLogger.log(FINEST, "Running Collection Task");
        if (m_archiveTaskScheduler != null) {
            ((WLMScheduledThreadPoolExecutor) m_archiveTaskScheduler).runTask();
        }
    }

    /**
     * Switch to free-running mode when single step
     * mode is enabled.
     */
    @Override
    public void setFreeRunning() {
        // Check to make sure that this function was called correctly.
        if (!m_WLMInstanceContext.singleStepEnabled()) {
            m_wlmLogger.log(SEVERE, "Single step mode is not enabled");
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }
        m_wlmLogger.log(FINEST, "Switching to free-running mode");
        if (m_archiveTaskScheduler != null) {
            ((WLMScheduledThreadPoolExecutor)m_archiveTaskScheduler).setFreeRunning();
        }
    }

    /**
     * Accessor for accessing contents of instance field m_GIMRConnProvider
     * @return ref to GIMRConnProvider contained in m_GIMRConnProvider
     */
    public GIMRConnectionProvider getGIMRConnProvider() {
        return m_GIMRConnProvider;
    }

    /**
     * Accessor for GIMRConnectionMgr
     * @return m_GIMRConnMgr
     */
    public GIMRConnectionMgr getGIMRConnectionMgr() {
        return m_GIMRConnMgr;
    }

    /**
     * Queues a system history for writing to the MGMTDB.
     *
     * @param historyToEnqueue system history to queue for writing
     */
    public synchronized void enqueueSystemHistoryForWrite(SystemHistory historyToEnqueue) {
        // The read, merge and set need this lock together with getSystemHistoryForWrite. The
        // AtomicReference alone would let a drain run between get and set and drop the merged
        // rows.
        SystemHistory systemHistory = m_componentSystemHistoryForWrite.get();
        systemHistory = systemHistory.merge(historyToEnqueue);
        m_componentSystemHistoryForWrite.set(systemHistory);
        m_wlmLogger.log(FINEST, "history component enqueued system history: " + systemHistory.toString());
    }

    /**
     * Access the system history that is to be written to the resource repository
     * and reset the queue to an empty system history.
     * @return the system history queued for writing
     */
    synchronized SystemHistory getSystemHistoryForWrite() {
        // Swaps in an empty history. The returned one belongs to the caller and no longer receives
        // enqueued rows.
        SystemHistory retVal = m_componentSystemHistoryForWrite.get();
        SystemHistory sh = new SystemHistoryImpl();
        m_componentSystemHistoryForWrite.set(sh);
        return retVal;
    }

    /**
     * fetchHistDataList retrieves historical metrics from the MGMTDB on demand for the GET method.
     *
     * @param start holds the start date
     * @param end holds the end date
     * @return WLMInternalMetrics structure containing the retrieved historical metrics. Null is returned if the fetch did not complete.
     */

    public  List<WLMInternalMetrics> fetchHistDataList(final Date start, final Date end)
    {
        FetchHistDataTask fhTask;
        List<WLMInternalMetrics> fetchedMetrics = null;
        m_wlmLogger.log(FINEST, "fetchHistDataList:  start time is " + start + ", end time is " + end);
        try {
            fhTask = new FetchHistDataTask(this, m_ctxt, start, end);
            // The fetch runs on the archive scheduler, so it shares threads with the archive task.
            // Before activation or after deactivation the scheduler is null or shut down. The
            // resulting exception reaches the Throwable handler below.
            @SuppressWarnings("squid:S2142") final java.util.concurrent.Future<? extends List<WLMInternalMetrics>> fhTaskRetval
                = m_archiveTaskScheduler.submit(fhTask);
            // Blocks with no timeout until the fetch task ends.
            fetchedMetrics = fhTaskRetval.get();
        } catch (java.lang.InterruptedException ie) {
            // Restore the interrupt status so that the caller can see it.
            Thread.currentThread().interrupt();
        } catch (java.util.concurrent.ExecutionException ee) {
            m_wlmLogger.log(SEVERE, "Got ExecutionException. Cause is : ", ee.getCause());
            ExceptionHelper.launderThrowable(ee.getCause());
        } catch (final Throwable t) {
            m_wlmLogger.log(SEVERE, "Unexpected Throwable from Future.get()", t);
            ExceptionHelper.launderThrowable(t);
        }
        if(fetchedMetrics != null) {
            m_wlmLogger.log(FINEST, "fetchHistDataList() returning\n" +
                Arrays.toString(fetchedMetrics.toArray()));
        }
        // Return the retrieved historical metrics or null if the fetch did not complete
        return fetchedMetrics;
    }
}
