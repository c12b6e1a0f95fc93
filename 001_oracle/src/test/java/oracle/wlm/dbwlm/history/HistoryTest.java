/*
 * Tests the History component against the management database that Qos lays out. Each test builds
 * a context whose hook dispatcher records every hook location, registers History alone with a
 * mediator and inits it, then enqueues SystemHistory batches and writes them with runTask. The
 * tests check row counts after writes limited by quota, covering the out-of-space, cleanup and
 * give-up path. They also check the per-system WLMInternalMetrics that fetchHistDataList reads
 * back over a time window, and that stepping is refused outside single-step mode. The mediator is
 * shut down after every test.
 */
package oracle.wlm.dbwlm.history;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.dbwlm.Qos;
import oracle.wlm.dbwlm.dbruntime.HistPCMetrics;
import oracle.wlm.dbwlm.dbruntime.HistSPDisplayName;
import oracle.wlm.dbwlm.dbruntime.HistSPSliceMetrics;
import oracle.wlm.dbwlm.dbruntime.PCMetrics;
import oracle.wlm.dbwlm.dbruntime.SPSliceMetrics;
import oracle.wlm.dbwlm.dbruntime.WLMInternalMetrics;
import oracle.wlm.dbwlm.gimr.GimrAdapter;
import oracle.wlm.servercommon.datacollection.CycleId;
import oracle.wlm.servercommon.datacollection.SystemHistory;
import oracle.wlm.servercommon.datacollection.SystemHistoryImpl;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.TestHookLocation;

/**
 * The history component on the management database stand-in, one archive run at a time.
 */
class HistoryTest
{
  /**
   * Records each hook location in firing order; the synchronized wrapper keeps appends and the
   * test's reads consistent if they happen on different threads.
   */
  private final List<TestHookLocation> m_hooks = Collections.synchronizedList(new ArrayList<>());
  private WLMMediator m_mediator;
  private History m_history;

  private History start(boolean singleStep) throws Exception
  {
    Qos.layOut();
    // The dispatcher ignores the source and arguments and keeps only the location.
    WLMInstanceContext ctx = Qos.context(singleStep, (location, source, args) -> m_hooks.add(location));
    GimrAdapter adapter = new GimrAdapter(ctx.getTestHookDispatcher(), ctx.getLogger());
    // History is the only component registered with this mediator, so no other component runs
    // alongside it.
    m_mediator = new WLMMediator(null);
    m_history = new History(m_mediator, ctx, new HistoryConnectionProviderImpl(adapter, adapter, ctx.getLogger(),
        ctx.getTimeSource(), ctx.getTestHookDispatcher()));
    m_mediator.registerWLMComponent(m_history);
    m_mediator.init();
    return m_history;
  }

  @AfterEach
  void stop()
  {
    // The mediator is null when start was never reached, for example when Qos.layOut threw.
    if (m_mediator != null)
      m_mediator.shutdown();
  }

  /**
   * Fixed once per test instance, so repeated cycle(n) calls within one test give the same
   * CycleId; JUnit creates a new instance for each test method.
   */
  private final long m_now = System.currentTimeMillis();

  private CycleId cycle(int minutesAgo)
  {
    // minutesAgo * 60_000L is computed as a long; for example, cycle(30) is 1,800,000 ms before
    // m_now.
    return CycleId.fromDate(new Date(m_now - minutesAgo * 60_000L));
  }

  /**
   * One cycle of one system: a class with one slice, and the pool's name.
   */
  private static SystemHistory cycleRows(CycleId c, String pc, double psm)
  {
    // The class metrics cover a cycle that ends 5 seconds after it starts.
    CycleId end = c.plus(Duration.ofSeconds(5));
    return new SystemHistoryImpl()
        .addRows(HistSPSliceMetrics.class, Arrays.asList(new HistSPSliceMetrics(c, "clus1", pc, "orclpool", "orcl",
            "sales", 2, 1, 40, 2, 0.5, 3, 6, 2, 1, 1, 0, 0)))
        .addRows(HistPCMetrics.class, Arrays.asList(new HistPCMetrics(c, end, "clus1", pc, psm)))
        .addRows(HistSPDisplayName.class, Arrays.asList(new HistSPDisplayName(c, "clus1", "orclpool", "Orcl pool")));
  }

  private static int count(String table) throws Exception
  {
    try (Connection c = Qos.mgmtdb(); Statement st = c.createStatement();
         ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM qos." + table))
    {
      rs.next();
      return rs.getInt(1);
    }
  }

  private static void quota(int rows) throws Exception
  {
    try (Connection c = Qos.mgmtdb(); Statement st = c.createStatement())
    {
      st.executeUpdate("UPDATE qos.tablespace SET max_rows = " + rows);
    }
  }

  @Test
  void archivesCleansUpAndGivesUpWhenStillOutOfSpace() throws Exception
  {
    History history = start(true);
    // With max_rows 4, the first cycle's 3 rows (one per table) fit, while a second cycle would
    // bring the total to 6.
    quota(4);
    history.enqueueSystemHistoryForWrite(cycleRows(cycle(30), "gold", 0.8));
    history.runTask();
    assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(count("pc_metrics"), count("sp_slice_metrics"),
        count("sp_display_names")));

    // The second cycle does not fit: nothing of it stays, and the next write cleans up first.
    history.enqueueSystemHistoryForWrite(cycleRows(cycle(20), "gold", 0.7));
    history.runTask();
    // Only the out-of-space hook has fired, and the total is still 3, so the failed cycle left no
    // partial rows behind.
    assertEquals(Arrays.asList(TestHookLocation.GIMROutOfSpaceError), m_hooks);
    assertEquals(3, count("pc_metrics") + count("sp_slice_metrics") + count("sp_display_names"));
    history.enqueueSystemHistoryForWrite(cycleRows(cycle(10), "silver", 0.6));
    // This write first cleans up, which fires the second hook, and then stores silver's 3 rows.
    // The total staying at 3 shows that the cleanup removed the earlier cycle.
    history.runTask();
    assertEquals(TestHookLocation.GIMRCleanupReturnsSuccess, m_hooks.get(1));
    assertEquals(3, count("pc_metrics") + count("sp_slice_metrics") + count("sp_display_names"));

    // With max_rows 0 no cycle fits even after cleanup. The next runTask returns without an
    // exception, and the one after it throws with message id Wlmd-2014.
    quota(0);
    history.enqueueSystemHistoryForWrite(cycleRows(cycle(5), "gold", 0.5));
    history.runTask();
    history.enqueueSystemHistoryForWrite(cycleRows(cycle(4), "gold", 0.5));
    WLMUncheckedInfrastructureProblemException e =
        assertThrows(WLMUncheckedInfrastructureProblemException.class, history::runTask);
    assertEquals("Wlmd-2014", e.getMsgId());
  }

  @Test
  void fetchesTheArchivedCyclesPerSystem() throws Exception
  {
    History history = start(true);
    // Two cycles, from 20 and 10 minutes ago, are merged into one batch and written by a single
    // runTask.
    history.enqueueSystemHistoryForWrite(cycleRows(cycle(20), "gold", 0.8)
        .merge(cycleRows(cycle(10), "gold", 0.6)));
    history.runTask();
    // The window from cycle(20) to cycle(15) holds only the older cycle, so it returns one result
    // with psm 0.8. A window starting 25 minutes ago holds both cycles.
    List<WLMInternalMetrics> fetched = history.fetchHistDataList(cycle(20).toDate(), cycle(15).toDate());
    assertEquals(1, fetched.size());
    WLMInternalMetrics m = fetched.get(0);
    assertEquals("clus1", m.getSystemName());
    assertEquals(cycle(20).toDate(), m.getStartTime());
    assertEquals("Orcl pool", m.getSpDisplayNames().get("orclpool"));
    assertEquals(0.8, m.getMetrics().getPCMetrics().get(0).getPsm());
    assertEquals(40, m.getMetrics().getPCMetrics().get(0).getSliceMetrics()[0].getReqRateSuccess());
    assertEquals(2, history.fetchHistDataList(cycle(25).toDate(), new Date()).size());
  }

  @Test
  void fetchesEachSystemWithItsOwnClassesAndPools() throws Exception
  {
    History history = start(true);
    CycleId c = cycle(10);
    CycleId end = c.plus(Duration.ofSeconds(5));
    // Two systems in one cycle; the pool of clus2's slice has no display name.
    history.enqueueSystemHistoryForWrite(new SystemHistoryImpl()
        .addRows(HistSPSliceMetrics.class, Arrays.asList(new HistSPSliceMetrics(c, "clus2", "silver", "salespool",
            "sales", "sales", 1, 0, 10, 0, 0.2, 1, 2, 0, 0, 0, 0, 0)))
        .addRows(HistPCMetrics.class, Arrays.asList(new HistPCMetrics(c, end, "clus1", "gold", 0.8),
            new HistPCMetrics(c, end, "clus2", "silver", 0.3))));
    // clus1 has a class but no slice, and clus2 has a class with one slice. Each system comes back
    // with only its own rows, so clus1's slice list is empty.
    history.runTask();
    List<String> fetched = new ArrayList<>();
    for (WLMInternalMetrics m : history.fetchHistDataList(cycle(15).toDate(), new Date()))
      for (PCMetrics pc : m.getMetrics().getPCMetrics())
        fetched.add(m.getSystemName() + " " + pc.getPcName() + " " + pc.getPsm() + " "
            + Arrays.stream(pc.getSliceMetrics()).map(SPSliceMetrics::getPoolId).collect(Collectors.toList()));
    // Sorted so the assertion does not depend on the order in which systems are fetched.
    Collections.sort(fetched);
    assertEquals(Arrays.asList("clus1 gold 0.8 []", "clus2 silver 0.3 [salespool]"), fetched);
  }

  @Test
  void stepsOnlyWhenTheContextAllowsIt() throws Exception
  {
    History history = start(false);
    // With singleStep false, the context refuses a manual runTask with an internal error carrying
    // message id Wlmf-3016.
    WLMUncheckedInternalErrorException e = assertThrows(WLMUncheckedInternalErrorException.class, history::runTask);
    assertEquals("Wlmf-3016", e.getMsgId());
  }
}
