/*
 * Runs the log auto-purge on a timer. After a 30-second start delay it purges with the configured
 * policy age, waits the configured interval in minutes, and repeats until stopped. An interval
 * change is signalled by setting interruptForIntervalUpdate and interrupting the thread. That
 * interrupt restarts the cycle, purging at once and then waiting the new interval, instead of
 * ending the thread.
 */
package oracle.rat.tfa;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.util.TFACLogger;
import oracle.rat.tfa.util.Utilities;
import oracle.tfa.common.HsJvmHeapDumper;

public class ManageLogsAutoPurge extends Thread {

    public ManageLogsAutoPurge() {
        HsJvmHeapDumper.installDumper(this);
    }

    public void run() {

        try {
            /* Wait for 30 seconds for TFA to stabilize */
            synchronized (this) {
                wait(30 * 1000);
            }
        } catch (Exception e) {
        }

        while (!stopThread) {
            try {
                Utilities.triggerAutoPurge(Global.getManageLogsAutoPurgePolicyAge());

                TFACLogger.logger.debug("ManageLogsAutoPurge wait begins");

                synchronized (this) {
                    // The interval is in minutes; 60 gives 60 × 60 × 1000 = 3,600,000 ms.
                    wait(Global.getManageLogsAutoPurgeInterval() * 60 * 1000);
                }
                TFACLogger.logger.debug("ManageLogsAutoPurge wait ends");
            } catch (InterruptedException ie) {
                // The flag is cleared before continuing so that a later plain interrupt stops the
                // thread.
                if (getInterruptForIntervalUpdate()) {
                    setInterruptForIntervalUpdate(false);
                    continue;
                }
                stopThread = true;
            } catch(Exception e) {
                e.printStackTrace();
                // Retry after 30 seconds; the interval setting may be what failed.
                try {
                    synchronized (this) {
                        if (!stopThread) {
                            wait(30 * 1000);
                        }
                    }
                } catch (InterruptedException ie) {
                    if (getInterruptForIntervalUpdate()) {
                        setInterruptForIntervalUpdate(false);
                    } else {
                        stopThread = true;
                    }
                }
            }
        } // while
    }

    public synchronized void stopThread() {
        stopThread = true;
        notifyAll();
        // Clearing the flag makes any interrupt that comes after a stop end the thread rather than
        // restart the cycle.
        setInterruptForIntervalUpdate(false);
        TFACLogger.logger.debug("ManageLogsAutoPurge set to true");
    }

    public void setInterruptForIntervalUpdate(boolean value) {
        interruptForIntervalUpdate = value;
        TFACLogger.logger.debug("Setting ManageLogsAutoPurge interruptForIntervalUpdate set to " + value);
    }

    public boolean getInterruptForIntervalUpdate() {
        return interruptForIntervalUpdate;
    }

    private volatile boolean stopThread = false;
    private boolean interruptForIntervalUpdate = false;
}
