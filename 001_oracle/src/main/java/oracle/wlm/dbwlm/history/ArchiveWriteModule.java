package oracle.wlm.dbwlm.history;

import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINER;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINEST;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.SEVERE;

import java.time.Duration;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.gimr.GIMRCapability;
import oracle.wlm.dbwlm.gimr.GIMRConnectionPool;
import oracle.wlm.dbwlm.gimr.GIMRConnectionPool.GIMRConnFunction;
import oracle.wlm.dbwlm.gimr.GIMROperations;
import oracle.wlm.rulefacts.DataCollectionError;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.datacollection.SystemHistoryImpl;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;
import oracle.wlm.servercommon.util.TestHookLocation;

/**
 * ArchiveWriteModule takes the System History queued in the history module
 * and writes it to the MgmtDB. It also tracks out of space errors reported
 * by the MgmtDB and requests cleanup of the tables when needed.
 *
 */
@SuppressWarnings("PMD.ImmutableField")
public class ArchiveWriteModule implements Runnable {
    /**
     * Compared with the error number of the first DataCollectionError row returned by a write.
     */
    private final int GIMR_MSG_OUT_OF_SPACE = 1006;
    // This is the History Module we are running on.
    private final History m_history;
    private final WLMInstanceContext m_DBWLMInstanceContext;
    private final WLMLogger m_wlmLogger;
    private GIMRCapability m_GIMRCap = null;
    /**
     * Starts true so the first write that has data also asks for a cleanup check.
     */
    private boolean m_clnupCheckNeeded = true;
    // This is the last cycle id where a check was made for out of space errors
    // and related cleanup actions in the MGMTDB
    private CycleId m_clnupTimer = CycleId.now();
    private int m_outOfSpaceCnt = 0;

    /**
     * Constructor for Archive Write Module that writes collected SystemHistory
     * to the MGMTDB.
     *
     * @param history is the History component whose queued SystemHistory is written.
     */
    ArchiveWriteModule(History history, WLMInstanceContext ctx) {
        m_history = history;
        m_DBWLMInstanceContext = ctx;
        m_wlmLogger = ctx.getLogger();
    }

    @Override
    public void run() {
        // This is the CycleId that will be attached to all the collections
        // performed this cycle.
        final CycleId startTime = CycleId.now();

        if (m_wlmLogger.isLoggable(FINER)) {
            m_wlmLogger.log(FINER, "Starting Archive Cycle " + startTime);
        }

        // Write the results of the collection to the MGMTDB.
        GIMRConnectionPool gimrConnPool = m_history.getGIMRConnectionMgr().getGIMRConnectionPool();
        m_wlmLogger.log(FINEST, "exec Pool task from archiver for GIMR pool: " + gimrConnPool);
        // This drains the queue; rows enqueued after this call wait for the next run.
        SystemHistory sh = m_history.getSystemHistoryForWrite();
        if (!sh.getTypes().isEmpty()) {
            // Ok, now create the various GIMR operations for writing to the MGMTDB.
            GIMROperations operations = new GIMROperations(startTime, m_GIMRCap);
            // A cleanup check is forced every 30 minutes even without errors. For example, a last
            // check at 10:00 and a cycle at 10:31 sets the flag.
            if (m_clnupTimer.plus(Duration.ofMinutes(30)).isBefore(startTime)) {
                m_clnupCheckNeeded = true;
            }
            if (m_clnupCheckNeeded) {
                m_wlmLogger.log(FINEST, "ArchiveWriteModule cleanup check needed is " + m_clnupCheckNeeded
                        + ", m_clnupTimer is " + m_clnupTimer + ", cycle id is " + startTime);
                operations = operations.writeHistMetrics(sh, true);
                m_clnupTimer = startTime;
            } else {
                operations = operations.writeHistMetrics(sh);
            }
            operations = operations.done();
            gimrConnPool.execGIMRTask(startTime, m_DBWLMInstanceContext, GIMRConnFunction.WRITE, operations);
            SystemHistory mgmtdbRawSystemHistory = new SystemHistoryImpl();
            // Fetch the results of this task
            if (gimrConnPool.getGIMRConnection(GIMRConnFunction.WRITE) != null) {
                mgmtdbRawSystemHistory = gimrConnPool.getGIMRTaskResult(GIMRConnFunction.WRITE);
                // Save the capability only if we have not already saved it earlier and it has been returned in this task.
                if (m_GIMRCap == null && !mgmtdbRawSystemHistory.getRows(GIMRCapability.class).isEmpty()) {
                    m_GIMRCap = mgmtdbRawSystemHistory.getRows(GIMRCapability.class).get(0);
                }
                // Only the first error row is examined.
                if (!mgmtdbRawSystemHistory.getRows(DataCollectionError.class).isEmpty()) {
                    DataCollectionError err = mgmtdbRawSystemHistory.getRows(DataCollectionError.class).get(0);
                    if (err.getErrorNum() == GIMR_MSG_OUT_OF_SPACE) {
                        m_DBWLMInstanceContext.getTestHookDispatcher().invoke(TestHookLocation.GIMROutOfSpaceError,
                                this);
                        m_outOfSpaceCnt++;
                        // The first out-of-space error sets the cleanup flag, so the next write
                        // asks for cleanup. A second consecutive one while that flag is set means
                        // cleanup did not free space. The exception ends this run, and with
                        // fixed-delay scheduling no further runs follow. History.assertStillOK
                        // then rethrows it.
                        if (m_clnupCheckNeeded && m_outOfSpaceCnt > 1) {
                            m_wlmLogger.log(SEVERE, "ArchiveWriteModule got an out of space error after attempting to clean mgmtdb tables");
                            throw new WLMUncheckedInfrastructureProblemException("Wlmd-2014");
                        }
                        m_clnupCheckNeeded = true;
                    }
                } else {
                    // A write with no error rows resets both the flag and the count, so only
                    // consecutive out-of-space errors count toward the failure above.
                    m_clnupCheckNeeded = false;
                    m_outOfSpaceCnt = 0;
                }
            }
        }
    }
}
