/*
 * Drives one MPA instance end to end against files that Qos and Cluster lay out on disk. The
 * service manager reads a memory state from memory/<server> and writes its changes to the list in
 * db/orcl/services-stopped. The first test runs cycles by hand through the test MBean that
 * startService registers. It then checks that stopService unregisters that MBean, and that a
 * restart and destroyService bring the mediator up and down. The second test lets cycles run on
 * their own and expects the health check to surface the failure.
 */
package oracle.wlm.dbwlm.mpa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.framework.WLMMediator;
import oracle.cluster.wlm.dbwlm.Qos;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrImplV12;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV18Impl;
import oracle.wlm.dispersion.Cluster;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.TestHookDispatcherImpl;

/**
 * The MPA service: started, stepped through its test MBean while n2 comes under memory pressure
 * and out of it, stopped and started again, and destroyed.
 */
class MPATest
{
  @Test
  void stopsServicesOnAServerUnderMemoryPressure() throws Exception
  {
    Qos.layOut();
    // RED is the state the service manager reports as memory pressure; AMBER is not, as its own
    // test shows.
    Cluster.write("memory/n2", "RED\n");
    WLMInstanceContext ctx = Qos.context(true, new TestHookDispatcherImpl());
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    WLMMediator mediator = new WLMMediator(new ServiceMgrImplV12(ctx, new SRVMAdapterFactoryV18Impl()));
    MPA mpa = new MPA(mediator, ctx, mbs);
    mpa.startService();
    // A second start while the service is running is rejected with an internal error.
    assertThrows(WLMUncheckedInternalErrorException.class, mpa::startService);
    ObjectName test = new ObjectName("oracle.wlm.mpa:type=MPATestService,system=\"clus1\",version=\"19.0.0.0.0\"");
    Path stopped = Cluster.CRS.resolve("db/orcl/services-stopped");

    // Each runTask call runs one cycle, so the stopped list reflects exactly the pressure written
    // before it.
    mbs.invoke(test, "runTask", null, null);
    assertEquals(Arrays.asList("n2"), Files.readAllLines(stopped));
    Cluster.write("memory/n2", "GREEN\n");
    mbs.invoke(test, "runTask", null, null);
    // Once n2 is GREEN, the cycle starts its services again and the list is emptied.
    assertEquals(Collections.emptyList(), Files.readAllLines(stopped));

    mpa.stopService(true);
    assertFalse(mbs.isRegistered(test));
    mpa.startService();
    // After the restart the mediator holds a single component, not one per start.
    assertEquals(1, mediator.getWLMComponents().size());
    assertTrue(mediator.isRunning());
    mpa.destroyService();
    assertFalse(mediator.isRunning());
  }

  @Test
  void theHealthCheckThrowsTheFailureOfTheCycle() throws Exception
  {
    Qos.layOut();
    // A database srvctl does not know fails the first cycle.
    Cluster.write("db/gone/running", "");
    WLMInstanceContext ctx = Qos.context(false, new TestHookDispatcherImpl());
    WLMMediator mediator = new WLMMediator(new ServiceMgrImplV12(ctx, new SRVMAdapterFactoryV18Impl()));
    MPA mpa = new MPA(mediator, ctx, ManagementFactory.getPlatformMBeanServer());
    mpa.startService();
    try
    {
      assertThrows(WLMUncheckedInfrastructureProblemException.class, () ->
      {
        // Polls up to 100 times, 50 ms apart, so the cycle has about five seconds to fail before
        // assertThrows reports that nothing was thrown.
        for (int i = 0; i < 100; i++)
        {
          mediator.getWLMComponents().get(0).assertStillOK();
          Thread.sleep(50);
        }
      });
    }
    finally
    {
      mpa.destroyService();
    }
  }
}
