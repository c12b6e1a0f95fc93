package oracle.wlm.dbwlm.history;

import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINER;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINEST;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dbwlm.dbruntime.HistPCMetrics;
import oracle.wlm.dbwlm.dbruntime.HistSPDisplayName;
import oracle.wlm.dbwlm.dbruntime.HistSPSliceMetrics;
import oracle.wlm.dbwlm.dbruntime.PCMetrics;
import oracle.wlm.dbwlm.dbruntime.SPSliceMetrics;
import oracle.wlm.dbwlm.dbruntime.WLMInternalMetrics;
import oracle.wlm.dbwlm.dbruntime.WLMPartialMetrics;
import oracle.wlm.dbwlm.gimr.GIMRCapability;
import oracle.wlm.dbwlm.gimr.GIMRConnectionPool;
import oracle.wlm.dbwlm.gimr.GIMRConnectionPool.GIMRConnFunction;
import oracle.wlm.dbwlm.gimr.GIMROperations;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SensorValue;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.datacollection.SystemHistoryImpl;

/**
 * Reads historical metrics between the start and end dates from the MGMTDB on the READ connection.
 * It then builds one WLMInternalMetrics for each system in each stored cycle.
 */
class FetchHistDataTask implements Callable<List<WLMInternalMetrics>> {
    // This is the pool of GIMR connections for this History Module
    GIMRConnectionPool m_gimrConnectionPool;

    private final History m_history;
    private final WLMInstanceContext m_DBWLMInstanceContext;
    private final Date m_startTime;
    private final Date m_endTime;
    private final WLMLogger m_wlmLogger;
    private GIMRCapability m_GIMRCap = null;

    /**
     * constructor for the fetch task.
     *
     * @param history is the DBWLMComponent for history
     * @param start date of the query
     * @param end date of the query
     */
    FetchHistDataTask(final History history, final WLMInstanceContext ctx, final Date start, final Date end) {
        m_history = history;
        m_DBWLMInstanceContext = ctx;
        m_wlmLogger = ctx.getLogger();
        m_startTime = start;
        m_endTime = end;
    }

    @Override
    public List<WLMInternalMetrics> call() {
        List<WLMInternalMetrics> retVal = new LinkedList<>();
        // This is the CycleId that will be attached to all the collections
        // performed this cycle.
        final CycleId cycleId = CycleId.now();

        if (m_wlmLogger.isLoggable(FINER)) {
            m_wlmLogger.log(FINER, "Starting Fetch Historical Data Cycle " + cycleId);
        }

        // Read the query  results from the MGMTDB.
        GIMRConnectionPool gimrConnPool = m_history.getGIMRConnectionMgr().getGIMRConnectionPool();
        m_wlmLogger.log(FINEST, "exec Fetch Historical Data Pool task for GIMR pool: " + gimrConnPool);

        // Now create the various GIMR operations for querying the MGMTDB.
        GIMROperations operations;
        // History.fetchHistDataList creates a new task for every fetch, so this field is null at
        // this point. Every fetch therefore runs the capability check.
        if (m_GIMRCap == null) {
            // operations tells the first operation that it needs to do the capability checking
            operations = new GIMROperations(cycleId);
        } else {
            operations = new GIMROperations(cycleId, m_GIMRCap);
        }
        operations = operations.fetchHistMetrics(m_startTime, m_endTime);
        operations = operations.done();
        m_wlmLogger.log(FINEST, "FetchHistDataTask operations before execGIMRTask: " + operations.toString());
        gimrConnPool.execGIMRTask(cycleId, m_DBWLMInstanceContext, GIMRConnFunction.READ, operations);
        SystemHistory sh = new SystemHistoryImpl();
        // With no READ connection, sh stays empty and call() returns an empty list.
        if (gimrConnPool.getGIMRConnection(GIMRConnFunction.READ) != null) {
            sh = gimrConnPool.getGIMRTaskResult(GIMRConnFunction.READ);
            if (!sh.getRows(GIMRCapability.class).isEmpty()) {
                m_GIMRCap = sh.getRows(GIMRCapability.class).get(0);
            }
        }
        retVal = getMetricsFromSystemHistory(sh);
        return retVal;
    }

    /**
     * Returns an empty list when the history holds no row types. Otherwise returns one entry per
     * system per cycle, ordered by cycle.
     */
    private <T extends SensorValue> List<WLMInternalMetrics> getMetricsFromSystemHistory(SystemHistory sh) {
        List<WLMInternalMetrics> retVal = new LinkedList<>();
        Set<Class<SensorValue>> types = sh.getTypes();
        if (types.isEmpty()) {
            return retVal;
        }
        // Cycles are taken only from HistPCMetrics rows. The TreeSet removes duplicate ids and
        // orders the output by ascending CycleId. A cycle with only slice or display-name rows
        // produces no metrics.
        SortedSet<CycleId> cycleIdSet = getCycleIdSetFromSystemHistory(sh.getRows(HistPCMetrics.class));
        // Starting for loop on cycle id
        for (CycleId cycleId : cycleIdSet) {
            m_wlmLogger.log(FINEST, "FetchHistDataTask: in for loop for cycle id, this cycle id is " + cycleId.toString());
            SystemHistory shThisCycle = sh.getInstant(cycleId);
            // The lines below get start and end date from the pcMetrics in this cycle
            final List<HistPCMetrics> histPCMetricsList = shThisCycle.getRows(HistPCMetrics.class, cycleId);
            // The cycle id came from a HistPCMetrics row, so this list is expected to hold at
            // least one row. The reporting window is taken from its first row only.
            final CycleId start = histPCMetricsList.get(0).getStartTime();
            final Date startDate = start.toDate();
            final CycleId end = histPCMetricsList.get(0).getEndTime();
            final Date endDate = end.toDate();
            // Starting for loop on systems and creating internal Metrics for each system
            for (String systemName : getSystemNames(histPCMetricsList)) {
                Map<String, String> spDisplayNameMap = getSpIdDisplayNameMapForSystemName(systemName, shThisCycle.getRows(HistSPDisplayName.class));
                // Keyed by PC name; if a system holds two rows for the same PC, the later row wins.
                Map<String, HistPCMetrics> pcToHistPCMetricsMap = getPCtoHistPCMetricsMap(systemName, histPCMetricsList);
                List<PCMetrics> pcMetricsList = new ArrayList<>();
                // Beginning for loop for getting internal pcMetrics for each PC of this WLM Instance
                for (String pcName : pcToHistPCMetricsMap.keySet()) {
                    List<SPSliceMetrics> spSliceMetricsList = HistSPSliceMetrics.toSPSliceMetrics(cycleId, systemName,
                        pcName, shThisCycle.getRows(HistSPSliceMetrics.class));
                    int listSize = spSliceMetricsList.size();
                    // The array is sized to the list, so toArray fills it rather than allocating a
                    // new one.
                    SPSliceMetrics[] sliceMetrics = spSliceMetricsList.toArray(new SPSliceMetrics[listSize]);
                    PCMetrics pcMetrics = new PCMetrics(pcName, pcToHistPCMetricsMap.get(pcName).getPsm().doubleValue(), sliceMetrics);
                    // This pcMetrics (with its list of sliceMetrics) has now been generated
                    pcMetricsList.add(pcMetrics);
                }
                // The pcMetrics for this WLM Instance have now been generated
                // Now fill in the partial metrics for this WLM Instance
                WLMPartialMetrics partialMetrics = new WLMPartialMetrics(pcMetricsList);
                // Create the internal metrics for this WLM Instance
                WLMInternalMetrics internalMetrics = new WLMInternalMetrics(systemName, startDate, endDate,
                        partialMetrics, spDisplayNameMap);
                // internal metrics for this wlm instance created, add it to the return list
                retVal.add(internalMetrics);
                m_wlmLogger.log(FINEST, "FetchHistDataTask returning internal metrics\n" + internalMetrics.toString());
            }
        }
        return retVal;
    }

    private SortedSet<CycleId> getCycleIdSetFromSystemHistory(List<HistPCMetrics> pcMetrics) {
        SortedSet<CycleId> retVal = new TreeSet<>();
        for (HistPCMetrics metrics : pcMetrics) {
            retVal.add(metrics.getCycleId());
        }
        return retVal;
    }

    private Map<String, HistPCMetrics> getPCtoHistPCMetricsMap(String systemName, List<HistPCMetrics> pcMetricsList) {
        Map<String, HistPCMetrics> retVal = new HashMap<>();
        for (HistPCMetrics pcm : pcMetricsList) {
            if (systemName.equals(pcm.getSystemName())) {
                retVal.put(pcm.getPcName(), pcm);
            }
        }
        return retVal;
    }

    /**
     * A HashSet, so the order of systems within one cycle is not defined.
     */
    private Set<String> getSystemNames(List<HistPCMetrics> pcMetrics) {
        Set<String> retVal = new HashSet<>();
        for (HistPCMetrics pcm : pcMetrics) {
            retVal.add(pcm.getSystemName());
        }
        return retVal;
    }

    // System name and DisplayNames are unique, this method gives a map for each system name.
    private Map<String, String> getSpIdDisplayNameMapForSystemName(String systemName, List<HistSPDisplayName> spDisplayNames) {
        Map<String, String> retVal = new HashMap<>();
        for (HistSPDisplayName dispName : spDisplayNames) {
            if (dispName.getSystemName().equals(systemName)) {
                retVal.put(dispName.getSpId(), dispName.getDisplayName());
            }
        }
        return retVal;
    }
}
