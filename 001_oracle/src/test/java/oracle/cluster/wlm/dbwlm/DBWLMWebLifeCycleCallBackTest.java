/*
 * Deploys the webapp directory under /dbwlm in an embedded Jetty server. It checks that deploying
 * started a DBWLM for clus1 whose service MBean reports enabled, and that the health probe runs.
 * Stopping the server must then unregister that MBean.
 */
package oracle.cluster.wlm.dbwlm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.eclipse.jetty.server.Server;
import org.junit.jupiter.api.Test;

import oracle.wlm.dispersion.Cluster;
import oracle.wlm.dispersion.runtime.DispersionStateMonitor;
import stubs.webcontainer.WebContainer;

/**
 * The web application deployed in the servlet container, probed, and undeployed.
 */
class DBWLMWebLifeCycleCallBackTest
{
  @Test
  void startsDBWLMAndDispersionInTheContainer() throws Exception
  {
    Qos.layOut();
    // Resets the dispersion monitor singleton so that state left by other tests in the same JVM
    // does not carry over.
    DispersionStateMonitor.getInstance(Cluster.context()).resetState();
    MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
    ObjectName dbwlm = new ObjectName("oracle.wlm.dbwlm:type=WLMService,system=\"clus1\",version=\"19.0.0.0.0\"");
    Server server = WebContainer.start(0, "001_oracle/src/main/webapp", "/dbwlm");
    try
    {
      assertEquals(true, mbs.invoke(dbwlm, "isEnabled", null, null));
      BaseDBWLMWebLifeCycleCallBack.isWlmOK();
    }
    finally
    {
      // Stopping in finally shuts the container down even when an assertion fails, so the next
      // test can deploy again.
      server.stop();
    }
    // Checked after stop, so it confirms that undeploying unregisters the service MBean.
    assertEquals(false, mbs.isRegistered(dbwlm));
  }
}
