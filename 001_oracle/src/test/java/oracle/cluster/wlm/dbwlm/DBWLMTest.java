/*
 * Runs one DBWLM instance through its whole life. It builds the environment and a single-step
 * context with Qos, stores clus1 as enabled in MEASURE deployment, and starts a DBWLM with a V12
 * service manager. It then triggers steps by invoking runTask on the test MBean and reads the
 * archived metrics back from the management database over JDBC. Finally it disables the instance
 * through the service MBean and destroys it. The order matters because destroy is refused while
 * the instance is enabled, and both MBeans must be unregistered at the end.
 */
package oracle.cluster.wlm.dbwlm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.jupiter.api.Test;

import oracle.cluster.wlm.container.framework.WLMInstanceContext;
import oracle.cluster.wlm.container.persistence.WLMInstanceStatusInfo;
import oracle.wlm.dbwlm.servicemgmt.ServiceMgrImplV12;
import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV18Impl;
import oracle.wlm.servercommon.exceptions.WLMIncorrectStateException;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInternalErrorException;
import oracle.wlm.servercommon.util.TestHookDispatcherImpl;

/**
 * A DBWLM instance on the stand-in cluster, started, stepped through its test MBean, stopped,
 * disabled and destroyed.
 */
class DBWLMTest
{
  @Test
  void startsMeasuresStopsAndDisables() throws Exception
  {
    Qos.layOut();
    WLMInstanceContext ctx = Qos.context(true, new TestHookDispatcherImpl());
    ctx.getPersistenceMgr().storeManagedSystemInfo(new WLMInstanceStatusInfo("clus1", true,
        oracle.cluster.wlm.container.framework.WLMServiceCommon.WLMDeployment.MEASURE));
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    DBWLMMediator mediator = new DBWLMMediator(new ServiceMgrImplV12(ctx, new SRVMAdapterFactoryV18Impl()));
    DBWLM dbwlm = new DBWLM(mediator, ctx, mbs);
    dbwlm.startService();
    // A second startService on a running instance must fail with an internal error.
    assertThrows(WLMUncheckedInternalErrorException.class, dbwlm::startService);
    // After start, the mediator holds four registered components.
    assertEquals(4, mediator.getWLMComponents().size());
    ObjectName service = dbwlm.getMBeanServiceName();
    assertEquals(true, mbs.invoke(service, "isEnabled", null, null));
    // The test MBean's name differs from the service MBean's only in the type key, because
    // MBeanHelper builds both from the same domain, system and version.
    ObjectName test = new ObjectName(service.toString().replace("type=WLMService", "type=WLMTestService"));

    // One step collects orcl_1 (orcl_2 refuses the login), the next archives the cycle.
    mbs.invoke(test, "runTask", null, null);
    mbs.invoke(test, "runTask", null, null);
    try (Connection c = Qos.mgmtdb(); Statement st = c.createStatement();
         ResultSet rs = st.executeQuery("SELECT m.pc, m.psm, s.slice_name, s.num_observers, s.num_missing, s.cpu_use"
             + " FROM qos.pc_metrics m JOIN qos.sp_slice_metrics s ON s.pc = m.pc"))
    {
      assertTrue(rs.next());
      // Expected row: class gold with psm 0.7, and one slice for orcl with 1 observer and 1
      // missing, the missing one being orcl_2. cpu_use is 6.0, the CPU_USE of the gold row that
      // Qos.layOut seeds for orcl_1.
      assertEquals("gold 0.7 orcl 1 1 6.0", rs.getString(1) + " " + rs.getDouble(2) + " " + rs.getString(3) + " "
          + rs.getInt(4) + " " + rs.getInt(5) + " " + rs.getDouble(6));
    }

    // destroyService is refused while the instance is still enabled.
    assertThrows(WLMIncorrectStateException.class, dbwlm::destroyService);
    mbs.invoke(service, "disable", null, null);
    // Disabling stops the mediator and stores enabled=false for clus1.
    assertFalse(mediator.isRunning());
    assertFalse(ctx.getPersistenceMgr().loadManagedSystemInfo("clus1").isEnabled());
    dbwlm.destroyService();
    assertFalse(mbs.isRegistered(service));
    assertFalse(mbs.isRegistered(test));
  }
}
