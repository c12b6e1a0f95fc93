/*
 * Periodically gathers sensor data from a list of collector managers and publishes it as the
 * latest DispersionInput. Each run stamps a CycleId from the context time source, passes topology
 * changes to every manager when the snapshot version grows, and runs every manager's collection
 * tasks. It then sorts the mixed SensorValue results by type into a new DispersionInput and swaps
 * that into an AtomicReference, which getDispersionInput reads. Until the first run succeeds,
 * readers see the empty input built in the constructor. On stop, every manager is asked to stop
 * and drop its collectors, and the first failure is rethrown after all of them have been tried.
 */
package oracle.wlm.dispersion.runtime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.config.DispersionConfig;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.rules.data.DispersionInput;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollector;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorMgr;
import oracle.wlm.dispersion.sensor.data.Database;
import oracle.wlm.dispersion.sensor.data.DatabaseCandidateServer;
import oracle.wlm.dispersion.sensor.data.DatabaseInstance;
import oracle.wlm.dispersion.sensor.data.Machine;
import oracle.wlm.dispersion.sensor.data.RawDatabaseInstMetrics;
import oracle.wlm.dispersion.sensor.data.RawMachineMetrics;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;
import oracle.wlm.servercommon.topology.WLMTopoSnapProvider;

/**
 *
 * Handles the data collection part of Ainf.
 */
public class DispersionCollectorRuntime extends DispersionModule {

    private static final String PERIOD_KEY = "oracle.wlm.dispersion.runtime.collector.period";
    /**
     * Period in seconds, used for both the schedule and the termination wait. A value under
     * PERIOD_KEY overrides it; a non-numeric value makes Long.valueOf throw from the constructor.
     */
    private static final long   DEFAULT_PERIOD = 30;
    /**
     * Null until the first run, so the first run always notifies the managers, with null as the
     * old snapshot.
     */
    private TopologySnapshot m_lastTopoSnapshot;
    /**
     * Replaced as a whole after each successful run, so a reader on another thread gets either the
     * old input or the new one, never a partial one.
     */
    private AtomicReference<DispersionInput> m_lastDispersionInput;
    private WLMTopoSnapProvider m_topoSnapshotProvider;
    private List<DispersionCollectorMgr<? extends DispersionCollector>> m_collectorManagers;
    private final long m_period;

    public DispersionCollectorRuntime(DispersionContext context, WLMTopoSnapProvider topoSnapshotProvider,
                                      List<DispersionCollectorMgr<? extends DispersionCollector>> collectorManagers) {
        super(context);
        m_topoSnapshotProvider = topoSnapshotProvider;
        m_collectorManagers = collectorManagers;
        // Seeds an empty input so that getDispersionInput never returns null before the first
        // collection.
        m_lastDispersionInput = new AtomicReference<>(new DispersionInput(getContext().getSystemID(), getCycleId()));

        if (DispersionConfig.getProperties().containsKey(PERIOD_KEY)) {
            // For example, a property value of "45" gives a 45-second period and a 45-second
            // termination timeout.
            m_period = Long.valueOf(DispersionConfig.getProperties().getProperty(PERIOD_KEY));
        } else {
            m_period = DEFAULT_PERIOD;
        }
    }

    /**
     * Takes the current milliseconds from the context's time source, not the system clock, and
     * turns them into a Date for CycleId.fromDate.
     */
    private CycleId getCycleId() {
        Calendar c = Calendar.getInstance();
        c.clear();    // Zero all fields.
        c.setTimeInMillis(getContext().getTimeSource().getTimeInMillis());
        return CycleId.fromDate(c.getTime());
    }

    @Override
    protected String getId() {
        return "Dispersion Collector Runtime";
    }

    @Override
    protected long getPeriod() {
        // Converts the period from seconds to nanoseconds: the default 30 gives 30,000,000,000.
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
                    // Computed once per run, so the collection tasks and the resulting input share
                    // the same cycle id.
                    CycleId cycleId = getCycleId();
                    getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST,"Starting cycle: " + cycleId);
                    handleTopologyChanges();
                    List<SensorValue> collectedResults = executeCollectionTasks(cycleId);
                    DispersionInput di = createDispersionInput(cycleId, collectedResults);
                    // Set only after the whole run has succeeded; if any step throws, the previous
                    // input stays visible.
                    m_lastDispersionInput.set(di);
                    getContext().getLogger().log(WLMLogger.WLMLogLevel.FINEST,"Finished run of " + getId());
                } catch (Throwable t) {
                    getDispersionRuntime().handleDispersionException(t);
                }
            }
        };
    }

    /**
     * Checks for topology changes and notifies everybody.
     */
    private void handleTopologyChanges() {
        // Example: last version 4 and current 5 notifies every manager with (old 4, new 5) and
        // then remembers version 5. A later snapshot still at 5, or lower, is skipped.
        TopologySnapshot currentTopoSnapshot = m_topoSnapshotProvider.getTopologySnapshot();
        // If the topology hasn't changed, we don't need to notify the collector managers.
        if (m_lastTopoSnapshot == null ||
                m_lastTopoSnapshot.getVersionNumber() < currentTopoSnapshot.getVersionNumber()) {
            for (DispersionCollectorMgr<? extends DispersionCollector> cm : m_collectorManagers) {
                cm.handleTopologyChanges(m_lastTopoSnapshot, currentTopoSnapshot);
            }
            // Updated only after every manager has been notified. If one manager throws, the next
            // run sends the notification again to all managers, including those already notified.
            m_lastTopoSnapshot = currentTopoSnapshot;
        }
    }

    /**
     * Executes the collection tasks of all collector managers, and collects the results.
     * @param cycleId The current cycle id.
     * @return the collected sensor values.
     */
    private List<SensorValue> executeCollectionTasks(CycleId cycleId) {
        List<SensorValue> sensors = new ArrayList<>();
        for (DispersionCollectorMgr<? extends DispersionCollector> cm : m_collectorManagers) {
            // Results are appended in manager order; if any manager throws, the run ends and no
            // new input is published.
            sensors.addAll(cm.executeCollectionTasks(cycleId));
        }
        return sensors;
    }

    /**
     * isInstance also matches subclasses, so a value whose class extends a requested type lands in
     * that type's list. Values of none of the types requested by createDispersionInput are
     * dropped.
     */
    private <T extends SensorValue> List<T> getSensorsOfType(List<SensorValue> collectedResults, Class<T> sensorClass) {
        return collectedResults.stream().
                filter(sv -> sensorClass.isInstance(sv)).
                map(sv -> sensorClass.cast(sv)).
                collect(Collectors.toList());
    }

    private DispersionInput createDispersionInput(CycleId cycleId, List<SensorValue> collectedResults) {
        List<Machine> machines = getSensorsOfType(collectedResults,Machine.class);
        List<Database> databases = getSensorsOfType(collectedResults,Database.class);
        List<DatabaseInstance> dbInstances = getSensorsOfType(collectedResults,DatabaseInstance.class);
        List<DatabaseCandidateServer> dbCandidateServers = getSensorsOfType(collectedResults,DatabaseCandidateServer.class);
        List<RawMachineMetrics> machineMetrics = getSensorsOfType(collectedResults,RawMachineMetrics.class);
        List<RawDatabaseInstMetrics> instanceMetrics = getSensorsOfType(collectedResults,RawDatabaseInstMetrics.class);
        // Collection errors are carried into the input next to the data, so they reach the rules
        // along with the sensor values.
        List<SensorCollectionError> collectionErrors = getSensorsOfType(collectedResults,SensorCollectionError.class);

        DispersionInput di = new DispersionInput(getContext().getSystemID(), cycleId);
        di.addMachinesList(machines);
        di.addDatabasesList(databases);
        di.addDbCandidateServersList(dbCandidateServers);
        di.addDatabaseInstancesList(dbInstances);
        di.addRawMachineMetricsList(machineMetrics);
        di.addRawDbInstMetricsList(instanceMetrics);
        di.addCollectionErrors(collectionErrors);
        return di;
    }

    public DispersionInput getDispersionInput() {
        return m_lastDispersionInput.get();
    }

    @Override
    protected void preStopCallback() {
        // Every manager is tried even if an earlier one fails. The first RuntimeException is kept,
        // later ones are attached as suppressed, and the combined failure is thrown once the loop
        // ends; an Error escapes at once.
        RuntimeException failure = null;
        for (DispersionCollectorMgr<? extends DispersionCollector> cm : m_collectorManagers) {
            try {
                cm.stopAndDropAllCollectors();
            } catch (RuntimeException e) {
                if (failure == null) {
                    failure = e;
                } else {
                    failure.addSuppressed(e);
                }
            }
        }
        if (failure != null) {
            throw failure;
        }
    }
}
