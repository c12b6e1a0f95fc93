/*
 * Keeps one collector per end point, keyed by the end point string, and runs their collections in
 * parallel. handleTopologyChanges asks the provider which end points appeared or vanished and
 * creates or drops collectors to match. executeCollectionTasks submits one task per collector to a
 * cached thread pool, waits for each task, and merges the values, turning task failures into
 * SensorCollectionError entries through ExceptionTriager. stopAndDropAllCollectors shuts the pool
 * down and then disconnects and removes every collector.
 */
package oracle.wlm.dispersion.sensor.collectors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.wlm.common.log.WLMLogger.WLMLogLevel;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.sensor.data.SensorCollectionError;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;

/**
 * Dispersion Collector Manager class is to manage the Dispersion Collector objects
 * and their lifecycle
 */
public final class DispersionCollectorMgr<T extends DispersionCollector> {
    private final DispersionContext m_context;
    private final DispersionCollectorProvider<T> m_collectorProvider;
    private final Map<String, T> m_collectors;
    private final ExecutorService m_collectorScheduler;
    
    public DispersionCollectorMgr(DispersionContext context, 
            DispersionCollectorProvider<T> collectorProvider)     
    {
        m_context = context;
        m_collectorProvider = collectorProvider;
        m_collectors = new HashMap<>();

        // The cached pool adds a thread per concurrent task and reuses idle ones. Threads are
        // named from the provider's collector id plus a counter starting at 1, as in "<id> 1",
        // "<id> 2".
        m_collectorScheduler = Executors.newCachedThreadPool(
            new ThreadFactory(){
                final AtomicInteger m_threadNumber = new AtomicInteger(1);
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, collectorProvider.getCollectorId() + " " + m_threadNumber.getAndIncrement());
                }
            }
        );
    }
    
    public void handleTopologyChanges(TopologySnapshot lastTopoSnapshot, TopologySnapshot currentTopoSnapshot) {
        DispersionCollectorProvider.EndPointChanges endPointChanges = m_collectorProvider.handleTopologyChanges(lastTopoSnapshot, currentTopoSnapshot);
        // Incoming end points are created before outgoing ones are dropped, so a new end point
        // listed in both sets is created and then dropped at once. A duplicate incoming or unknown
        // outgoing end point throws, leaving the changes already made in place.
        endPointChanges.getIncomingEndPoints().forEach(endPoint -> createCollector(endPoint));
        endPointChanges.getOutgoingEndPoints().forEach(endPoint -> dropCollector(endPoint));
    }
    
    private void createCollector(String endPoint) {
        m_context.getLogger().log(WLMLogLevel.FINEST, "Creating new collector for " + endPoint);
        if ( getCollector(endPoint) != null ) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }
        m_collectors.put(endPoint, m_collectorProvider.createCollector(endPoint));        
    }
    
    private void dropCollector(String endPoint) {
        m_context.getLogger().log(WLMLogLevel.FINEST, "Dropping collector for " + endPoint);
        T collector = getCollector(endPoint);
        if ( collector == null ) {
            throw new WLMUncheckedInternalErrorException("Wlmf-3016");
        }
        // Disconnect comes before removal, so a collector whose disconnect throws stays in the
        // map.
        collector.disconnect();
        m_collectors.remove(endPoint);       
    }
    
    public Set<T> getAllCollectors() {
        // Returns a copy, so callers such as stopAndDropAllCollectors can drop collectors while
        // iterating over it.
        return new HashSet<>(m_collectors.values());
    }
    
    public T getCollector(String endPoint) {
        return m_collectors.get(endPoint);
    }
    
    public List<SensorValue> executeCollectionTasks(CycleId cycleId) {
        // Submit the collection tasks
        Map<String, Future<List<SensorValue>>> results = new HashMap<>();
        // Results are keyed by end point, so a failed future can be traced back to its collector.
        Set<T> collectors = getAllCollectors();
        for ( T collector : collectors ) {
            Callable<List<SensorValue>> task =
                new Callable<List<SensorValue>>() {
                    @Override
                    public List<SensorValue> call() throws Exception {
                        return collector.collect(cycleId);
                    }
            };
            m_context.getLogger().log(WLMLogLevel.FINEST, "Submitting task for " + collector.getEndPoint());
            results.put(collector.getEndPoint(), m_collectorScheduler.submit(task));
        }

        // Now merge the sensor data from all successfully collected ones
        // The errored ones, we will handle the collection error accordingly
        List<SensorValue> sensors = new ArrayList<>();
        for ( String collectorId : results.keySet() ) {
            try {
                // get has no timeout, so one hung collector stalls the whole cycle. Futures are
                // awaited one by one, but all tasks were already submitted and run in parallel.
                sensors.addAll(results.get(collectorId).get());
                m_context.getLogger().log(WLMLogLevel.FINEST, "Got task result of " + collectorId);
            } catch (ExecutionException ee) {
                m_context.getLogger().log(WLMLogLevel.SEVERE, "Got an error for task of " + collectorId);
                T collector = m_collectors.get(collectorId);
                Throwable cause = ee.getCause();
                // A triaged error goes to the collector's handleCollectionError and is also added
                // to the result as a sensor value. An untriaged cause aborts the call and discards
                // the values merged so far.
                SensorCollectionError sensorError = ExceptionTriager.triageException(
                    cycleId, collector.getEndPointType(), collector.getEndPoint(), cause);
                if ( sensorError != null ) {
                    collector.handleCollectionError(sensorError, cause);
                    sensors.add(sensorError);
                } else {
                    throw new WLMUncheckedInternalErrorException(
                        "Wlmf-3016", ee);
                }
            } catch (InterruptedException ie) {
                throw new WLMUncheckedInternalErrorException(
                    "Wlmf-3016", ie);
            }
        }
        
        return sensors;
    }
    
    public void stopAndDropAllCollectors() {
        // shutdown lets running tasks finish, but any later submission from executeCollectionTasks
        // is rejected by the pool.
        m_collectorScheduler.shutdown();
        try {
            // If tasks outlast 10 seconds this throws once the collectors are disconnected and
            // dropped.
            if ( !m_collectorScheduler.awaitTermination(10, TimeUnit.SECONDS) ) {        
                throw new WLMUncheckedInternalErrorException(
                    "Wlmf-3016", 
                    new IllegalStateException("Collector tasks halt - " + m_collectorProvider.getCollectorId()));
            }
        } catch (InterruptedException ie) {
            throw new WLMUncheckedInternalErrorException(
                "Wlmf-3016", ie);
        } finally {
            // This runs even after a timeout or interrupt, so every collector is disconnected and
            // removed. An exception thrown here replaces one thrown above.
            getAllCollectors().forEach(c -> dropCollector(c.getEndPoint()));
        }
    }
}
