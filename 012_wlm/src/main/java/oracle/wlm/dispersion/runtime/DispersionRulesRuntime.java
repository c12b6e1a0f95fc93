/*
 * Runs the rules engine on a fixed period. Each run takes the collector's latest DispersionInput
 * through the dispersion runtime and asserts it, together with a fresh DispersionOutput, into a
 * RulesEngineSession. It then calls the rules function runDispersion, stores the filled output for
 * getDispersionOutput and publishes an ACTION event. The publisher created here is the one the
 * action runtime subscribes to through the dispersion runtime. The first cycle starts only after
 * one full period, and the session is initialized at the start and reset at the end of each
 * successful cycle.
 */
package oracle.wlm.dispersion.runtime;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.config.DispersionConfig;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.rules.data.DispersionInput;
import oracle.wlm.dispersion.rules.data.DispersionOutput;
import oracle.wlm.event.WLMEventPublisher;
import oracle.wlm.rulessupport.RulesDebugCtl;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.rulesengine.AutoActionEvent;
import oracle.wlm.servercommon.rulesengine.RulesEngineSession;

/**
 *
 * This runtime handles the rules execution part of the AInf.
 */
public class DispersionRulesRuntime extends DispersionModule {

    private static final String PERIOD_KEY = "oracle.wlm.dispersion.runtime.rules.period";
    /**
     * Period in seconds, also used as the initial delay and the termination timeout; PERIOD_KEY
     * overrides it and is parsed with Long.valueOf.
     */
    private static final long   DEFAULT_PERIOD = 60;

    private final RulesDebugCtl m_rulesDebugCtl;
    private final RulesEngineSession m_rulesSession;
    private AtomicReference<DispersionOutput> m_lastDispersionOutput;
    private final WLMEventPublisher<AutoActionEvent> m_eventPublisher;
    private final long m_period;

    public DispersionRulesRuntime(DispersionContext context) {
        super(context);
        m_rulesDebugCtl = new RulesDebugCtl(context.getInitialConfig());
        m_rulesSession = new RulesEngineSession(context, m_rulesDebugCtl);
        // Seeds an empty output so that getDispersionOutput never returns null before the first
        // cycle.
        m_lastDispersionOutput = new AtomicReference<>(new DispersionOutput(context.getSystemID()));
        m_eventPublisher = new WLMEventPublisher<>(context.getLogger());

        if (DispersionConfig.getProperties().containsKey(PERIOD_KEY)) {
            m_period = Long.valueOf(DispersionConfig.getProperties().getProperty(PERIOD_KEY));
        } else {
            m_period = DEFAULT_PERIOD;
        }
    }

    @Override
    protected String getId() {
        return "Dispersion Rules Runtime";
    }

    /**
     * The initial period must elapse before the first rules cycle starts.
     * @return the initial delay for this module
     */
    @Override
    protected long getInitialDelay() {
        // With the default of 60, the first cycle starts 60 seconds after start. This gives the
        // collector, which starts with no delay, time to publish input first.
        return TimeUnit.SECONDS.toNanos(m_period);
    }

    @Override
    protected long getPeriod() {
        return TimeUnit.SECONDS.toNanos(m_period);
    }

    @Override
    protected long getTerminationTimeout() {
        return TimeUnit.SECONDS.toNanos(m_period);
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
                    runDispersionCycle();
                    getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST,"Finished run of " + getId());
                } catch (Throwable t) {
                    getDispersionRuntime().handleDispersionException(t);
                }
            }
        };
    }

    /**
     * Executes a full rules based dispersion cycle. This method is run by the scheduled runtime task.
     * This has exclusive control over the rules engine.
     */
    private void runDispersionCycle() {
        // Initializes the session at the start of every cycle. If an earlier cycle threw before
        // its reset, this init is what the next cycle starts from.
        m_rulesSession.init();

        DispersionInput dispersionInput = getDispersionRuntime().getDispersionInput();
        // The output is tagged with the input's cluster name and cycle id, so it can be matched to
        // the input it came from.
        DispersionOutput dispersionOutput = new DispersionOutput(dispersionInput.getClusterName(),
                dispersionInput.getCycleId());

        m_rulesSession.assertFact(dispersionInput);
        m_rulesSession.assertFact(dispersionOutput);

        Calendar time = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // A UTC calendar built from the context time source; it is used only to stamp the fact
        // log.
        time.setTimeInMillis(getContext().getTimeSource().getTimeInMillis());

        m_rulesSession.logInputFacts(0, time);

        // Nothing is returned; the result is read afterwards from the same dispersionOutput object
        // asserted above.
        m_rulesSession.callFunctionWrapper("runDispersion");

        getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST, "Got dispersion result: " + dispersionOutput.toDSL());

        // Stored before the event is published, so that the action runtime, which reads the output
        // when it handles the ACTION event, sees this cycle's result.
        m_lastDispersionOutput.set(dispersionOutput);

        // Send information to CRS via the action runtime.
        try {
            // If this thread is interrupted while publishing, the cycle ends with an internal
            // error and the reset below is skipped.
            m_eventPublisher.publish(new AutoActionEvent(AutoActionEvent.EventType.ACTION));
        } catch (InterruptedException ie) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }

        m_rulesSession.reset();
    }

    public DispersionOutput getDispersionOutput() {
        return m_lastDispersionOutput.get();
    }

    public WLMEventPublisher<AutoActionEvent> getEventPublisher() {
        return m_eventPublisher;
    }
}
