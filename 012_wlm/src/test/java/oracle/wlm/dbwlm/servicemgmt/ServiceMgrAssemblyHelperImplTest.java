package oracle.wlm.dbwlm.servicemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import oracle.wlm.dispersion.Cluster;

/**
 * The cluster name and the service manager chosen by the cluster version.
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
    Cluster.write("version", "11.2.0.4.0\n");
    assertEquals(ServiceMgrImplV11.class,
        new ServiceMgrAssemblyHelperImpl().getServiceMgr(Cluster.context()).getClass());
  }
}
