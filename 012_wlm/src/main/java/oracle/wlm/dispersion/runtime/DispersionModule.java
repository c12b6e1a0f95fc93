/*
 * Base class for the dispersion modules. Each subclass supplies an id, a period, an initial delay,
 * a termination timeout and a Runnable, and start and stop run that Runnable on its own
 * WLMScheduledThreadPoolExecutor. start calls preStartCallback, builds the executor with WLMThread
 * threads named by getId, schedules the Runnable at a fixed rate in nanoseconds and then calls
 * postStartCallback. stop calls preStopCallback, shuts the executor down, calls
 * afterShutdownCallback, waits up to getTerminationTimeout and finally calls postStopCallback.
 */
package oracle.wlm.dispersion.runtime;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.WLMScheduledThreadPoolExecutor;
import oracle.wlm.servercommon.util.WLMThread;

public abstract class DispersionModule {

    private final DispersionContext m_context;
    /**
     * The subclasses' runnables call into this on every run, so it must be set before the first
     * scheduled run.
     */
    private DispersionRuntime m_dispersionRuntime;
    private WLMScheduledThreadPoolExecutor m_scheduler;
    protected Runnable m_runtime;

    public DispersionModule(DispersionContext context) {
        m_context = context;
        // getRuntime runs inside this constructor, before the subclass's own fields are
        // initialized. It works here because the subclasses only create anonymous Runnables that
        // read their fields when they run; a getRuntime that read subclass fields at this point
        // would see default values.
        m_runtime = getRuntime();
    }

    protected DispersionContext getContext() {
        return m_context;
    }

    public void setDispersionRuntime(DispersionRuntime dispersionRuntime) {
        m_dispersionRuntime = dispersionRuntime;
    }

    protected DispersionRuntime getDispersionRuntime() {
        return m_dispersionRuntime;
    }

    protected abstract String getId();

    protected abstract long getPeriod();

    protected abstract Runnable  getRuntime();

    protected abstract long getTerminationTimeout();

    /**
     * Default suggestion for the initial delay.
     * @return  the default initial delay suggestion.
     */
    protected long getInitialDelay() {
        return TimeUnit.SECONDS.toNanos(0);    // no wait by default
    }

    protected void preStartCallback() {
        // nothing by default
    }

    protected void postStartCallback() {
        // nothing by default
    }

    protected final void start() {
        m_context.getLogger().log(WLMLogger.WLMLogLevel.INFO, "Starting module: " + getId());

        preStartCallback();

        ThreadFactory tf = r -> new WLMThread(r, getId(), m_context.getLogger());
        boolean ssEnabled = m_context.singleStepEnabled();
        // A new executor is created on each start; the same Runnable built in the constructor is
        // scheduled on it.
        m_scheduler = new WLMScheduledThreadPoolExecutor(tf, m_context, ssEnabled, getId());

        // if single step, make sure delay = 0, to let step() builtin work
        long initDelay = ssEnabled ? 0 : getInitialDelay();
        // if single step, make sure the scheduler never auto-restarts the task
        long period = ssEnabled ? 1 : getPeriod();

        m_scheduler.scheduleAtFixedRate(m_runtime, initDelay, period, TimeUnit.NANOSECONDS);

        postStartCallback();

        m_context.getLogger().log(WLMLogger.WLMLogLevel.INFO, "Started module: " + getId());
    }

    protected void step() {
        if (!m_context.singleStepEnabled()) {
            // step is valid only in single-step mode; otherwise it throws.
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }
        m_scheduler.runTask();
    }

    protected void preStopCallback() {
        // nothing by default
    }

    protected void afterShutdownCallback() {
        // nothing by default
    }

    protected void postStopCallback() {
        // nothing by default
    }

    protected final void stop() {
        m_context.getLogger().log(WLMLogger.WLMLogLevel.INFO, "Stopping module: " + getId());

        preStopCallback();

        // A stop before start, or a repeated stop, skips the shutdown and the wait but still runs
        // the pre- and post-stop callbacks.
        if (m_scheduler != null && !m_scheduler.isShutdown()) {
            m_scheduler.shutdown();
            // Called after shutdown but before the wait, so a run that is still in progress can be
            // made to finish, as the action runtime does with its STOP event.
            afterShutdownCallback();
            try {
                // If the executor does not end within the timeout, an error is thrown and
                // m_scheduler is not cleared; because it is already shut down, a later stop skips
                // this block.
                if (!m_scheduler.awaitTermination(getTerminationTimeout(), TimeUnit.NANOSECONDS)) {
                    throw new WLMUncheckedInternalErrorException("Wlmf-3016",
                            new IllegalStateException(getId() +" halt"));
                }
            } catch (InterruptedException ie) {
                throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
            }
            m_scheduler = null;
        }

        postStopCallback();

        m_context.getLogger().log(WLMLogger.WLMLogLevel.INFO, "Stopped module: " + getId());

    }
}
