/*
 * Runs as a periodic framework component, passing DBRUNTIME_CYCLE_PERIOD for both of its timing
 * arguments. crossRegister finds the History component among the mediator's components, and
 * activateTasks stamps the first cycle start. Each runCycle then covers the interval from the
 * previous stamp to now. It groups instance rows by class and database within each slice, then
 * folds them into slice rows and per-class use and wait totals. All three row kinds go to History
 * in one batch. unRegister closes the instance connections.
 */
package oracle.wlm.dbwlm.dbruntime;

import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.FINEST;
import static oracle.wlm.common.log.WLMLogger.WLMLogLevel.WARNING;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.cluster.wlm.container.framework.WLMComponent;
import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.container.framework.WLMPeriodicComponent;
import oracle.wlm.dbwlm.gimr.GIMRConnectionProvider;
import oracle.wlm.dbwlm.history.History;
import oracle.wlm.rulefacts.TopologySnapshot;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistoryImpl;
import oracle.wlm.servercommon.topology.InstanceConfig;

/**
 * The database runtime. Each cycle it takes the layout from the service manager, reads the
 * performance class metrics of every running instance, and queues for the history, stamped with
 * the start of the cycle: per slice and class the metrics summed over the instances (response time
 * averaged) with the count of instances read and missed, per class its psm (the share of use in
 * use plus wait of cpu, io and global cache; 1 without either), and the server pools' names.
 */
public class DBRuntime extends WLMPeriodicComponent
{
  private static final int DBRUNTIME_CYCLE_PERIOD = 5;
  /**
   * Index of the response time in RawDBInstMetrics.METRICS; it is the one value averaged rather
   * than summed across instances.
   */
  private static final int RESPONSE_TIME = 2;

  private final DBConnectionProvider m_dbConnProvider;
  private History m_history;
  /**
   * Start of the cycle in progress: set by activateTasks, then moved to each cycle's end by
   * runCycle, so consecutive intervals join without gap or overlap.
   */
  private CycleId m_cycleStart;

  public DBRuntime(WLMMediator mediator, WLMInstanceContext ctxt, DBConnectionProvider dbConnProvider,
      GIMRConnectionProvider gimrConnProvider)
  {
    super(mediator, ctxt, "DBRuntime", DBRUNTIME_CYCLE_PERIOD, DBRUNTIME_CYCLE_PERIOD);
    m_dbConnProvider = dbConnProvider;
  }

  @Override
  protected void crossRegister()
  {
    // If several History components exist, the last one found wins; with none, m_history stays
    // null and runCycle logs but queues nothing.
    for (WLMComponent c : m_WLMMediator.getWLMComponents())
      if (c instanceof History)
        m_history = (History) c;
  }

  @Override
  protected void activateTasks()
  {
    // Seeded before the tasks start so the first runCycle already has an interval start.
    m_cycleStart = CycleId.now();
    super.activateTasks();
  }

  @Override
  protected void unRegister()
  {
    m_dbConnProvider.closeConnections();
  }

  @Override
  protected void runCycle()
  {
    CycleId start = m_cycleStart;
    CycleId end = CycleId.now();
    // The end of this cycle becomes the start of the next.
    m_cycleStart = end;
    String system = m_WLMInstanceContext.getSystemID();
    TopologySnapshot topology = m_WLMMediator.getServiceManager().getTopologySnapshot();
    List<HistSPSliceMetrics> slices = new ArrayList<>();
    List<HistSPDisplayName> names = new ArrayList<>();
    Map<String, double[]> useAndWait = new TreeMap<>();
    for (String pool : topology.getAllServerPoolIds())
    {
      // The pool id doubles as its display name.
      names.add(new HistSPDisplayName(start, system, pool, pool));
      for (String sliceId : topology.getSliceIdsForSP(pool))
      {
        // Drops the pool id and one separator character, e.g. pool "sp1" with slice id "sp1/db1"
        // yields "db1".
        String slice = sliceId.substring(pool.length() + 1);
        // These count instances of the slice, not of a class, so every class row of the slice gets
        // the same two numbers.
        int observers = 0;
        int missing = 0;
        Map<String, List<RawDBInstMetrics>> byClass = new TreeMap<>();
        for (InstanceConfig instance : topology.getInstancesPerSlice(sliceId))
        {
          // A failing instance skips only that instance, not the slice; it is logged and counted
          // as missing.
          try
          {
            for (RawDBInstMetrics row : m_dbConnProvider.collectMetrics(start, instance))
              byClass.computeIfAbsent(row.getPcName() + "\n" + row.getPdbName(), k -> new ArrayList<>()).add(row);
            observers++;
          }
          catch (Exception e)
          {
            missing++;
            m_WLMInstanceContext.getLogger().log(WARNING, "No metrics from " + instance.getName(), e);
          }
        }
        // Each key holds at least one row, so rows.size() is never zero and rows.get(0) exists.
        for (List<RawDBInstMetrics> rows : byClass.values())
        {
          double[] v = new double[RawDBInstMetrics.METRICS.length];
          for (RawDBInstMetrics row : rows)
          {
            double[] r = row.getValues();
            for (int i = 0; i < v.length; i++)
              v[i] += r[i];
          }
          // E.g. two instances with response times 10 and 30 give 20, while their request rates
          // add up.
          v[RESPONSE_TIME] /= rows.size();
          String pc = rows.get(0).getPcName();
          // Class and PDB come from the first row; every row under one key shares them.
          slices.add(new HistSPSliceMetrics(start, system, pc, pool, slice, rows.get(0).getPdbName(), observers,
              missing, v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9]));
          // A class's use and wait are pooled over all its slices and pools before the ratio is
          // taken, e.g. use 3+1+0 and wait 1+0+0 give psm 4/5 = 0.8.
          double[] uw = useAndWait.computeIfAbsent(pc, k -> new double[2]);
          // Indices 4, 6 and 8 are the cpu, io and gc uses; 5, 7 and 9 are their waits.
          uw[0] += v[4] + v[6] + v[8];
          uw[1] += v[5] + v[7] + v[9];
        }
      }
    }
    List<HistPCMetrics> pcs = new ArrayList<>();
    useAndWait.forEach((pc, uw) ->
        pcs.add(new HistPCMetrics(start, end, system, pc, uw[0] + uw[1] == 0 ? 1 : uw[0] / (uw[0] + uw[1]))));
    m_WLMInstanceContext.getLogger().log(FINEST, "DBRuntime cycle " + start + ": " + pcs);
    // Nothing is queued when no class had rows, so a cycle whose instances all failed writes
    // neither slices nor pool names.
    if (m_history != null && !pcs.isEmpty())
      m_history.enqueueSystemHistoryForWrite(new SystemHistoryImpl().addRows(HistSPSliceMetrics.class, slices)
          .addRows(HistPCMetrics.class, pcs).addRows(HistSPDisplayName.class, names));
  }
}
