/*
 * Checks that the service-manager assembly helper reads the name clus1 of the cluster laid out by
 * Cluster, and picks ServiceMgrImplV12 for that cluster's release.
 */
package oracle.wlm.dbwlm.servicemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import oracle.wlm.dispersion.Cluster;
import oracle.wlm.servercommon.exceptions.WLMUncheckedInfrastructureProblemException;

/**
 * The cluster name, and the service manager chosen by the release of the cluster software.
 */
class ServiceMgrAssemblyHelperImplTest
{
  @Test
  void namesClusterAndPicksServiceManagerByVersion() throws Exception
  {
    Cluster.layOut();
    ServiceMgrAssemblyHelperImpl helper = new ServiceMgrAssemblyHelperImpl();
    assertEquals("clus1", helper.getClusterName());
    assertEquals(ServiceMgrImplV12.class, helper.getServiceMgr(Cluster.context()).getClass());
    // Emptying the name file must make getClusterName fail with an infrastructure problem rather
    // than return an empty name.
    Cluster.write("cluster-name", "");
    assertThrows(WLMUncheckedInfrastructureProblemException.class, helper::getClusterName);
  }
}
