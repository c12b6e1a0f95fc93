/*
 * Drives a dispersion runtime made of three components: the collector, rules and action runtimes.
 * start gives each component a back-reference to this object and then starts them in that order,
 * and stop halts them in the same order; both turn any failure into a WLMException. Components
 * report failures through handleDispersionException. It logs every failure, and for internal
 * errors it also records the exception and stops the whole runtime. The recorded exception and the
 * ONLINE state from the shared DispersionStateMonitor together decide isStillValid and
 * checkHealth.
 */
package oracle.wlm.dispersion.runtime;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.wlm.common.log.WLMLogger.WLMLogLevel;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.rules.data.DispersionInput;
import oracle.wlm.dispersion.rules.data.DispersionOutput;
import oracle.wlm.event.WLMEventPublisher;
import oracle.wlm.servercommon.diagnostics.StackDump;
import oracle.wlm.servercommon.exceptions.WLMException;
import oracle.wlm.servercommon.exceptions.WLMInternalErrorException;
import oracle.wlm.servercommon.exceptions.WLMRuntimeException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.rulesengine.AutoActionEvent;
import oracle.wlm.servercommon.util.ExceptionHelper;

public class DispersionRuntimeImpl implements DispersionRuntime {
    private final DispersionContext m_context;
    private final DispersionCollectorRuntime m_collectorRuntime;
    private final DispersionRulesRuntime m_rulesRuntime;
    private final DispersionActionRuntime m_actionRuntime;
    /**
     * Set only for fatal errors, with a later fatal error replacing an earlier one. Nothing here
     * clears it, so once set the runtime stays invalid.
     */
    private final AtomicReference<WLMException> m_fatalException;
    private final DispersionStateMonitor m_stateMonitor;

    public DispersionRuntimeImpl(DispersionContext context, DispersionCollectorRuntime collectorRuntime,
            DispersionRulesRuntime rulesRuntime, DispersionActionRuntime actionRuntime) 
    {
        m_context = context;
        m_collectorRuntime = collectorRuntime;
        m_rulesRuntime = rulesRuntime;
        m_actionRuntime = actionRuntime;
        m_fatalException = new AtomicReference<>();
        // The monitor is a process-wide singleton, so this runtime shares its cached state with
        // every other caller of getInstance.
        m_stateMonitor = DispersionStateMonitor.getInstance(context);
    }

    @Override
    public void start() throws WLMException {
        try {
            // Back-references are wired before any component starts, so a component can already
            // report failures or reach its siblings' data while starting.
            m_collectorRuntime.setDispersionRuntime(this);
            m_rulesRuntime.setDispersionRuntime(this);
            m_actionRuntime.setDispersionRuntime(this);

            m_context.getLogger().log(WLMLogLevel.INFO, "Starting Dispersion Runtime");
            long startTime = System.currentTimeMillis();
            // The result is discarded; the call is made for its effect. The first call checks GIMR
            // and fills the state slot before the components start.
            m_stateMonitor.getState();
            m_collectorRuntime.start();
            m_rulesRuntime.start();
            m_actionRuntime.start();
            long endTime = System.currentTimeMillis();
            m_context.getLogger().log(WLMLogLevel.INFO, "Started Dispersion Runtime in "
                + TimeUnit.MILLISECONDS.toSeconds(endTime - startTime) + " seconds");
        } catch (Exception e) {
            // Only Exception is caught here, so an Error escapes start unconverted, whereas stop
            // catches every Throwable.
            throw convertToWLMException(e);
        }
    }

    @Override
    public DispersionInput getDispersionInput() {
        return m_collectorRuntime.getDispersionInput();
    }
    
    @Override
    public DispersionOutput getDispersionOutput() {
        return m_rulesRuntime.getDispersionOutput();
    }
    
    @Override
    public WLMEventPublisher<AutoActionEvent> getEventPublisher() {
        return m_rulesRuntime.getEventPublisher();
    }

    @Override
    public void stop() throws WLMException {
        try {
            m_context.getLogger().log(WLMLogLevel.INFO, "Stopping Dispersion Runtime");
            long startTime = System.currentTimeMillis();
            m_collectorRuntime.stop();
            m_rulesRuntime.stop();
            m_actionRuntime.stop();
            long endTime = System.currentTimeMillis();
            m_context.getLogger().log(WLMLogLevel.INFO, "Stopped Dispersion Runtime in "
                + TimeUnit.MILLISECONDS.toSeconds(endTime - startTime) + " seconds");
        } catch (Throwable t) {
            throw convertToWLMException(t);
        }
    }
    
    @Override
    public void handleDispersionException(Throwable t) {
        // After conversion, only WLMInternalErrorException counts as fatal. Any throwable that is
        // not a WLM type, such as a NullPointerException, is wrapped into one and is therefore
        // fatal too.
        WLMException wlme = convertToWLMException(t);
        boolean isFatal = false;
        if ( wlme instanceof WLMInternalErrorException ) {
            m_context.getLogger().log(WLMLogLevel.SEVERE, 
                "Fatal exception found during operation: ", wlme);
            // Every thread's stack is written to the log to help diagnose the fatal state.
            StackDump.dumpAllThreadStacks(m_context.getLogger());
            isFatal = true;
            m_fatalException.set(wlme);
        } else {
            m_context.getLogger().log(WLMLogLevel.SEVERE, 
                "No fatal exception found during operation: ", wlme);
        }
        
        if ( isFatal ) {
            // stop runs on its own thread after a 5 second pause. The caller joins that thread, so
            // this method returns only after the pause and the full stop, and stop failures are
            // logged, not rethrown.
            Runnable stopRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(TimeUnit.SECONDS.toMillis(5));
                        stop();
                    } catch (Throwable ot) {
                        m_context.getLogger().log(WLMLogLevel.SEVERE, 
                            "Error stopping on fatal exception: ", 
                            new WLMInternalErrorException("Wlmf-3016", ot));
                    }
                }
            };
            Thread stopThread = new Thread(stopRunnable);
            stopThread.start();
            try {
                stopThread.join();
            } catch (Throwable ot) {
                m_context.getLogger().log(WLMLogLevel.SEVERE, 
                    "Error waiting stopping thread: ", 
                    new WLMInternalErrorException("Wlmf-3016", ot));
            }
        }
    }
    
    /**
     * A WLMRuntimeException is logged and then made checked through ExceptionHelper. Other non-WLM
     * throwables are wrapped as internal errors, and a WLMException is returned unchanged.
     */
    private WLMException convertToWLMException(Throwable t) {
        if ( t instanceof WLMRuntimeException ) {
            m_context.getLogger().log(WLMLogLevel.SEVERE, 
                "WLMRuntimeException before conversion: ", t);
            return ExceptionHelper.makeChecked((WLMRuntimeException) t);
        } else if ( !(t instanceof WLMException) ) {
            return new WLMInternalErrorException("Wlmf-3016", t);
        } else {
            return (WLMException) t;
        }
    }

    @Override
    public boolean isStillValid() {
        // This may block, because getState re-checks GIMR once the cached state is older than 180
        // seconds.
        return (m_fatalException.get() == null && m_stateMonitor.getState() == State.ONLINE);
    }

    @Override
    public void checkHealth() {
        // Throws an unchecked wrapper around the recorded fatal exception; with none recorded it
        // returns quietly.
        WLMException fatalException = m_fatalException.get();
        if ( fatalException != null ) {
            throw new WLMUncheckedInternalErrorException(
                "Wlmf-3016", fatalException);
        }
    }
}
