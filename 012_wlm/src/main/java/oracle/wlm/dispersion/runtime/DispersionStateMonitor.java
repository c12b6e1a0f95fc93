/*
 * Caches whether the dispersion runtime is ONLINE or IDLE, based on GIMR availability, in a
 * one-element queue used as a single slot. One instance serves every caller of getInstance.
 * getState re-checks GIMR when the slot holds INIT or the last check is more than 180 seconds old,
 * and resetState puts INIT back so that the next getState checks again. getState and resetState
 * hold the instance lock, so no other caller can interleave with their poll and offer of the slot.
 */
package oracle.wlm.dispersion.runtime;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import oracle.wlm.common.log.WLMLogger.WLMLogLevel;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.collectors.gimr.GIMRAdapter;
import oracle.wlm.dispersion.sensor.collectors.gimr.GIMRAdapterImpl;

public class DispersionStateMonitor {
    /**
     * Seconds between GIMR checks: 3 * 60 = 180, which isStateExpired compares as 180000 ms.
     */
    private static final int CHECK_FRECUENCY = 3 * 60;
    /**
     * Seconds slept in each wait round of checkState.
     */
    private static final int AVAILABILITY_CHECK = 7;
    private static DispersionStateMonitor s_instance;
    private final DispersionContext m_context;
    private final BlockingQueue<DispersionRuntime.State> m_stateQ;
    private final GIMRAdapter m_gimrAdapter;
    /**
     * Starts at 0, so the first expiry test always passes.
     */
    private long m_lastStateCheck;

    private DispersionStateMonitor(DispersionContext ctx) {
        m_context = ctx;
        m_gimrAdapter = new GIMRAdapterImpl(ctx);
        // With capacity 1, offer on a full queue returns false and leaves the old value in place,
        // which is why every write polls first.
        m_stateQ = new LinkedBlockingDeque<>(1);
        m_stateQ.offer(DispersionRuntime.State.INIT);
    }

    private boolean isStateExpired() {
        return (System.currentTimeMillis() - m_lastStateCheck) 
                > TimeUnit.SECONDS.toMillis(CHECK_FRECUENCY);
    }

    private void checkState() {
        m_context.getLogger().log(WLMLogLevel.FINEST, "Checking Dispersion runtime state...");
        // Runs only while the slot is empty, which the lock on getState and resetState rules out. It
        // sleeps 7 s per round until a non-INIT state appears, then returns without checking GIMR
        // itself.
        while (m_stateQ.peek() == null) {
            try {
                m_context.getLogger().log(WLMLogLevel.FINEST, "Wait for new Dispersion runtime state to be set...");
                Thread.sleep(TimeUnit.SECONDS.toMillis(AVAILABILITY_CHECK));
                if (m_stateQ.peek() == null || m_stateQ.peek() == DispersionRuntime.State.INIT) {
                    continue;
                }

                return;
            } catch (InterruptedException e) {
                m_context.getLogger().log(WLMLogLevel.FINEST, "Wait for new Dispersion runtime state interrupted."
                    + "Returning with last known state.");
                // On interrupt, return with whatever state is in the slot.
                Thread.currentThread().interrupt();
                return;
            }// also checking if we get interrupted while waiting
        }

        m_stateQ.poll();
        // isAvailable runs while getState holds the lock, so other getState and resetState callers
        // wait until it returns.
        m_stateQ.offer((m_gimrAdapter.isAvailable() ? DispersionRuntime.State.ONLINE : DispersionRuntime.State.IDLE));
        m_lastStateCheck = System.currentTimeMillis();
        m_context.getLogger().log(WLMLogLevel.FINEST, "Dispersion Runtime state set to " + m_stateQ.peek());
    }

    /**
     * The context is used only when the instance is first created; the argument of later calls is
     * ignored.
     */
    public static synchronized DispersionStateMonitor getInstance(DispersionContext ctx) {
        if (s_instance == null) {
            s_instance = new DispersionStateMonitor(ctx);
        }
        return s_instance;
    }

    public synchronized DispersionRuntime.State getState() {
        DispersionRuntime.State currentState = m_stateQ.peek();
        // For example, after a check at t=0, a call at t=179 s returns the cached ONLINE or IDLE,
        // while a call at t=181 s checks GIMR again.
        if (currentState == null || currentState == DispersionRuntime.State.INIT || isStateExpired()) {
            checkState();
        }
        return m_stateQ.peek();
    }

    public synchronized void resetState() {
        m_stateQ.poll();
        m_stateQ.offer(DispersionRuntime.State.INIT);
        m_context.getLogger().log(WLMLogLevel.FINEST, "Dispersion Runtime state reset to " + DispersionRuntime.State.INIT);
    }
}
