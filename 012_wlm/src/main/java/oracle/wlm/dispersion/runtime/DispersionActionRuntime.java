/*
 * Drains queued AutoActionEvent items with almost no gap between runs and, when the latest event
 * is an ACTION, pushes the current dispersion output's initial and failure placements to the
 * ServiceManager. The subscriber is created and registered in preStartCallback on the dispersion
 * runtime's event publisher, which the base start calls before scheduling. afterShutdownCallback
 * queues a local STOP event so that the next drain deregisters the subscriber and returns. Each
 * run first checks isStillValid and passes any Throwable to handleDispersionException, so nothing
 * escapes to the scheduler.
 */
package oracle.wlm.dispersion.runtime;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.rules.data.DispersionOutput;
import oracle.wlm.event.WLMEventSubscriber;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.rulesengine.AutoActionEvent;

/**
 * Actually performs the dispersion actions: Makes calls to CRS.
 */
public class DispersionActionRuntime extends DispersionModule {

    private WLMEventSubscriber<AutoActionEvent> m_eventSubscriber;
    private ServiceManager m_serviceManager;
    private DispersionStateMonitor m_stateMonitor;

    public DispersionActionRuntime(DispersionContext context, ServiceManager serviceManager) {
        super(context);
        m_serviceManager = serviceManager;
        // Obtained through DispersionStateMonitor.getInstance for this context; here it is only
        // used to reset state when the output has errors.
        m_stateMonitor = DispersionStateMonitor.getInstance(context);
    }

    @Override
    protected String getId() {
        return "Dispersion Action Runtime";
    }

    /**
     * The action runtime responds to events, so the period is very short.
     */
    @Override
    protected long getPeriod() {
        // Yields a period of 1 nanosecond, so the fixed-rate schedule starts the next run as soon
        // as the previous one returns.
        return TimeUnit.NANOSECONDS.toNanos(1);
    }

    @Override
    protected long getTerminationTimeout() {
        // stop waits up to 10 seconds for the scheduler to end after the STOP event has been
        // queued.
        return TimeUnit.SECONDS.toNanos(10);
    }

    @Override
    protected Runnable getRuntime() {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (!getDispersionRuntime().isStillValid()) {
                        return;
                    }
                    getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST,"Starting run of " + getId());
                    processActionEvent();
                    getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST,"Finished run of " + getId());
                } catch (Throwable t) {
                    getDispersionRuntime().handleDispersionException(t);
                }
            }
        };
    }

    private void processActionEvent() {
        List<AutoActionEvent> eventList = new ArrayList<>();
        try {
            getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Waiting for an event");
            // An interrupt while fetching events becomes an unchecked internal error, which the
            // runnable's catch hands to handleDispersionException.
            eventList = m_eventSubscriber.getAllQueuedEvents();
            getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Got events: " + eventList);
        } catch (InterruptedException ie) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }

        AutoActionEvent lastEvent = null;
        // A STOP anywhere in the batch wins and discards the other events; for example, [ACTION,
        // STOP] or [STOP, ACTION] deregisters and sends nothing.
        for (AutoActionEvent e : eventList) {
            lastEvent = e;
            if (lastEvent.getEventType() == AutoActionEvent.EventType.STOP) {
                getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Received STOP event, deregistering");
                m_eventSubscriber.deregister();
                return;
            }
        }

        // Only the last event decides the outcome, so [ACTION, ACTION] leads to a single push of
        // the current output. An empty batch, or a last event of any other type, is treated as an
        // internal error.
        if (lastEvent == null || lastEvent.getEventType() != AutoActionEvent.EventType.ACTION) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }

        // The placements are read fresh from the dispersion runtime rather than carried in the
        // event, so the push reflects the latest stored output.
        DispersionOutput dispersionOutput = getDispersionRuntime().getDispersionOutput();
        if (dispersionOutput.hasErrors()) {
            getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Dispersion output has errors, nothing to send to CRS");
            // When the output has errors, nothing reaches the ServiceManager; only the state
            // monitor is reset.
            m_stateMonitor.resetState();
        } else {
            // Send the actions to CRS.
            m_serviceManager.setInitialResourcePlacement(dispersionOutput.getInitialDispersionServers());
            // Initial placement is always sent before the failure placement map.
            m_serviceManager.setFailureResourcePlacement(dispersionOutput.getFailureDispersionMap());
        }
    }

    @Override
    public void preStartCallback() {
        m_eventSubscriber = new WLMEventSubscriber<>(WLMEventSubscriber.WLMEventSubType.UNSYNCHRONIZED,
                getDispersionRuntime().getEventPublisher(), getContext().getLogger());
        m_eventSubscriber.register();
    }

    /**
     * Puts a STOP event in the subscriber's event queue so that the runtime deregisters.
     * We wait for the scheduler to really stop in the stop() call.
     */
    @Override
    public void afterShutdownCallback() {
        try {
            getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Auto-sending STOP event");
            m_eventSubscriber.putLocalEvent(new AutoActionEvent(AutoActionEvent.EventType.STOP));
        } catch (InterruptedException ie) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016", ie);
        }
    }
}
