/*
 * Builds the dispersion runtime from its parts and runs it against the laid-out cluster. The parts
 * are a V12 service manager, collector managers for the DB, GIMR and cluster, a rules runtime and
 * an action runtime. The first case lets the runtime run freely, then reads the collected input
 * DSL and the placement files it writes. The second builds it with a separate context and drives
 * one collect, decide and act pass by hand, and the third checks how the state monitor follows the
 * management database login. Each test starts from a fresh layout and a reset monitor.
 */
package oracle.wlm.dispersion.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import oracle.wlm.dbwlm.servicemgmt.ServiceManager;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrImplV12;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV18Impl;
import oracle.wlm.dispersion.Cluster;
import oracle.wlm.dispersion.infra.DispersionContext;
import oracle.wlm.dispersion.infra.DispersionContextImpl;
import oracle.wlm.dispersion.sensor.collectors.DispersionCollectorMgr;
import oracle.wlm.dispersion.sensor.collectors.cluster.DispersionClusterCollectorFactoryImpl;
import oracle.wlm.dispersion.sensor.collectors.cluster.DispersionClusterCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.db.DBCredentialsAdapterImpl;
import oracle.wlm.dispersion.sensor.collectors.db.DispersionDBCollectorFactoryImpl;
import oracle.wlm.dispersion.sensor.collectors.db.DispersionDBCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.gimr.DispersionGIMRCollectorFactoryImpl;
import oracle.wlm.dispersion.sensor.collectors.gimr.DispersionGIMRCollectorProvider;
import oracle.wlm.dispersion.sensor.collectors.gimr.GIMRAdapterImpl;
import oracle.wlm.servercommon.util.TestHookDispatcherImpl;
import oracle.wlm.util.TimeSourceImpl;

/**
 * The collect, decide and act cycles on the stand-in cluster.
 */
class DispersionRuntimeTest
{
  /**
   * The runtime parts are kept in fields so a test can step each one on its own.
   */
  private final DispersionContext m_ctx = Cluster.context();
  private final Path m_placements = Cluster.CRS.resolve("dispersion");
  private DispersionCollectorRuntime m_collectors;
  private DispersionRulesRuntime m_rules;
  private DispersionActionRuntime m_action;

  @BeforeEach
  void layOut() throws Exception
  {
    Cluster.layOut();
    DispersionStateMonitor.getInstance(m_ctx).resetState();
  }

  /**
   * Built as the dispersion controller builds it.
   */
  private DispersionRuntimeImpl runtime(DispersionContext ctx)
  {
    // One service manager is shared by the DB collector provider, the cluster collector factory
    // and the action runtime.
    ServiceManager sm = new ServiceMgrImplV12(ctx, new SRVMAdapterFactoryV18Impl());
    m_collectors = new DispersionCollectorRuntime(ctx, sm, Arrays.asList(
        new DispersionCollectorMgr<>(ctx, new DispersionDBCollectorProvider(ctx,
            new DispersionDBCollectorFactoryImpl(), sm, new DBCredentialsAdapterImpl(ctx))),
        new DispersionCollectorMgr<>(ctx, new DispersionGIMRCollectorProvider(ctx,
            new DispersionGIMRCollectorFactoryImpl(), new GIMRAdapterImpl(ctx))),
        new DispersionCollectorMgr<>(ctx, new DispersionClusterCollectorProvider(ctx,
            new DispersionClusterCollectorFactoryImpl(sm)))));
    m_rules = new DispersionRulesRuntime(ctx);
    m_action = new DispersionActionRuntime(ctx, sm);
    return new DispersionRuntimeImpl(ctx, m_collectors, m_rules, m_action);
  }

  private static boolean waitFor(BooleanSupplier condition) throws InterruptedException
  {
    // Polls up to 150 times, 100 ms apart, and returns the condition's final value, so a timeout
    // reaches the caller's assert as false.
    for (int i = 0; i < 150 && !condition.getAsBoolean(); i++)
      Thread.sleep(100);
    return condition.getAsBoolean();
  }

  @Test
  void collectsDecidesAndPlaces() throws Exception
  {
    DispersionRuntimeImpl rt = runtime(m_ctx);
    rt.start();
    try
    {
      assertTrue(waitFor(() -> Files.exists(m_placements.resolve("failure/n1"))
          && Files.exists(m_placements.resolve("failure/n2"))));
      String input = rt.getDispersionInput().toDSL();
      // The loads 0.6 for n1 and 0.2 for n2 match the newest management database samples, 60 and
      // 20, read as fractions.
      assertTrue(input.contains("dib.machine(\"n1\", 0.6);"), input);
      assertTrue(input.contains("dib.machine(\"n2\", 0.2);"), input);
      assertTrue(input.contains("dib.instance(\"orcl\", \"orcl_1\", 50.0);"), input);
      // Only n1 and n2 are candidates, as the orcl config file lists them.
      assertTrue(input.contains("dib.candidateServers(\"n1\", \"n2\");"), input);
      // orcl_2's database refuses the wallet's password.
      assertTrue(input.contains("dib.dbError(\"orcl_2\", ErrorType.CREDENTIALS, 1017,"), input);
      assertEquals(Arrays.asList("n2", "n1"), Files.readAllLines(m_placements.resolve("initial")));
      // Each machine runs an instance of orcl, so no instance has a place to go.
      assertEquals(Arrays.asList("orcl="), Files.readAllLines(m_placements.resolve("failure/n1")));
      rt.checkHealth();
    }
    finally
    {
      rt.stop();
    }
  }

  @Test
  void outputWithErrorsSendsNothingAndIdles() throws Exception
  {
    DispersionStateMonitor monitor = DispersionStateMonitor.getInstance(m_ctx);
    // The monitor is ONLINE right after the fresh layout, before the management database is
    // stopped.
    assertEquals(DispersionRuntime.State.ONLINE, monitor.getState());
    // The management database stops while the runtime still counts as online.
    Files.delete(Cluster.CRS.resolve("mgmtdb/running"));
    DispersionRuntimeImpl rt = runtime(new DispersionContextImpl("clus1", null,
        m_ctx.getLogger(), new TimeSourceImpl(), new TestHookDispatcherImpl(), true));
    rt.start();
    try
    {
      // Runs one collect, decide and act pass by hand, in that order.
      m_collectors.step();
      m_rules.step();
      m_action.step();
      assertTrue(rt.getDispersionOutput().hasErrors());
      // No placement directory exists, so acting on an output with errors wrote nothing.
      assertFalse(Files.exists(m_placements));
      // After the error output is acted on, the monitor has dropped to IDLE.
      assertEquals(DispersionRuntime.State.IDLE, monitor.getState());
    }
    finally
    {
      rt.stop();
    }
  }

  @Test
  void onlineOnlyWhileManagementDatabaseLoginWorks() throws Exception
  {
    DispersionStateMonitor monitor = DispersionStateMonitor.getInstance(m_ctx);
    assertEquals(DispersionRuntime.State.ONLINE, monitor.getState());
    // A wrong QOS secret breaks the management database login, and after resetState the monitor
    // reports IDLE.
    Cluster.write("wallet/MGMTDB/clus1/QOS", "wrong\n");
    monitor.resetState();
    assertEquals(DispersionRuntime.State.IDLE, monitor.getState());
  }
}
