/*
 * call holds the container's semaphore from the shared map while fixUpCode runs with run true,
 * then runs the returned code when it is PL/SQL. A result with its runtime-error flag is queued
 * under the container. isSerialFixUp picks which of the two latches is counted; getWeight exposes
 * the check's weight.
 */
package oracle.upgrade.commons.dbinspector.tools;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

import oracle.upgrade.commons.collect.Multimap;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.FixupResult;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.WLatch;

/**
 * Runs the fixup of one check in one container, holding that container's mutex. A fixup that
 * throws is logged and gives a runtime error. The run latch and the serial or parallel latch are
 * counted down in every case.
 */
public class FixUpTrigger implements Callable<FixupResult> {

    private final Check check;
    private final String oracleHome;
    private final String conName;
    private final UpgLogger logger;
    private final WLatch latch;
    private final WLatch sFxLatch;
    private final WLatch pFxLatch;
    private final Map<String, Semaphore> mutexes;
    private final Multimap<String, FixupResult> fixupsQueue;

    public FixUpTrigger(Check check, String oracleHome, String conName, UpgLogger logger, WLatch latch,
            WLatch sFxLatch, WLatch pFxLatch, JobProgress progress, Map<String, Semaphore> mutexes,
            Multimap<String, FixupResult> fixupsQueue) {
        this.check = check;
        this.oracleHome = oracleHome;
        this.conName = conName;
        this.logger = logger;
        this.latch = latch;
        this.sFxLatch = sFxLatch;
        this.pFxLatch = pFxLatch;
        this.mutexes = mutexes;
        this.fixupsQueue = fixupsQueue;
    }

    @Override
    public FixupResult call() {
        try {
            boolean runtimeError = false;
            try {
                // The map needs an entry for conName; without one, mutex is null and acquire
                // throws, which is caught below as a runtime error.
                Semaphore mutex = mutexes.get(conName);
                // acquire sits outside the inner try, so release runs only after a successful
                // acquire; an interrupt while waiting gives a runtime error.
                mutex.acquire();
                try {
                    Action action = check.fixUpCode(oracleHome, conName, true);
                    if (action.isPlSql()) {
                        // The output is discarded; only a throw marks the fixup as failed.
                        check.sql.quickSQL(conName, action.getCode());
                    }
                } finally {
                    mutex.release();
                }
            } catch (Exception e) {
                runtimeError = true;
                logger.error(this + ": " + e.getMessage(), e);
            }
            // runtimeError is true only when acquire, fixUpCode or the SQL threw.
            FixupResult result = new FixupResult(conName, check.getCheckName(), runtimeError);
            fixupsQueue.put(conName, result);
            return result;
        } finally {
            // The run latch and exactly one of the serial and parallel latches are counted down,
            // chosen by the check's serial flag.
            latch.countDown();
            (isSerialFixUp() ? sFxLatch : pFxLatch).countDown();
        }
    }

    public boolean isSerialFixUp() {
        return check.isSerialFixUp();
    }

    public int getWeight() {
        return check.getWeight();
    }

    public String getConName() {
        return conName;
    }

    public String getCheckName() {
        return check.getCheckName();
    }

    @Override
    public String toString() {
        // For example, "CDB$ROOT FOO", which prefixes the error log line.
        return conName + " " + check.getCheckName();
    }
}
