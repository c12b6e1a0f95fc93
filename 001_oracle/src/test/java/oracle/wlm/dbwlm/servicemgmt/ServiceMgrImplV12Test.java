/*
 * Builds a cluster on disk with two servers, n1 and n2, running database orcl. It then checks each
 * question the service manager answers from it: the layout of pool slice orclpool:orcl, candidate
 * servers per database, the running instances, memory pressure per server, and stopping and
 * starting services on a server, which shows up in db/orcl/services-stopped.
 */
package oracle.wlm.dbwlm.servicemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import oracle.wlm.dbwlm.srvm.SRVMAdapterFactoryV18Impl;
import oracle.wlm.dispersion.Cluster;

/**
 * What DBWLM and MPA ask the service manager, answered by the srvctl and crsctl stand-ins.
 */
class ServiceMgrImplV12Test
{
  @Test
  void answersLayoutPressureAndServiceRequests() throws Exception
  {
    Cluster.layOut();
    Cluster.write("memory/n1", "RED\n");
    Cluster.write("memory/n2", "AMBER\n");
    ServiceManager sm = new ServiceMgrImplV12(Cluster.context(), new SRVMAdapterFactoryV18Impl());
    assertEquals(2, sm.getTopologySnapshot().getInstancesPerSlice("orclpool:orcl").size());
    assertEquals("{orcl=[n1, n2]}", sm.getCandidateServers(Collections.singleton("orcl")).toString());
    MPARunningInstances running = sm.getRunningDBInstances();
    assertEquals("[n1, n2]", running.getServers().toString());
    MPAKnobSensors sensors = sm.getMPASensors(running.getDatabases());
    assertTrue(sensors.isUnderMemoryPressure("n1"));
    assertFalse(sensors.isUnderMemoryPressure("n2"));
    // Sensors asked for a database that is not running report no pressure, even on n1, which is
    // RED.
    assertFalse(sm.getMPASensors(Collections.singleton("other")).isUnderMemoryPressure("n1"));
    Path stopped = Cluster.CRS.resolve("db/orcl/services-stopped");
    assertTrue(sm.stopDBServicesOnServer("n1"));
    assertEquals(Arrays.asList("n1"), Files.readAllLines(stopped));
    assertTrue(sm.startDBServicesOnServer("n1"));
    assertEquals(Collections.emptyList(), Files.readAllLines(stopped));
    Files.delete(Cluster.CRS.resolve("db/orcl/config"));
    // With the database config file gone, the stop request reports false rather than throwing.
    assertFalse(sm.stopDBServicesOnServer("n1"));
  }
}
