/*
 * Runs the dispersion controller as its container would on the laid-out cluster. The test resets
 * the state monitor, initializes the controller with a factory context for release 19.0.0.0.0, and
 * waits for a failure placement file for n2. It then checks the initial server order and the
 * health probe, and the finally block shuts the controller down even when an assert fails.
 */
package oracle.wlm.dispersion.infra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import oracle.cluster.wlm.container.framework.Version;
import oracle.cluster.wlm.container.framework.WLMFactoryContext;
import oracle.wlm.common.log.WLMLogger;
import oracle.wlm.dispersion.Cluster;
import oracle.wlm.dispersion.runtime.DispersionStateMonitor;

/**
 * The dispersion service started, probed and stopped as its container does it.
 */
class DispersionControllerTest
{
  @Test
  void startsCollectsDecidesActsAndStops() throws Exception
  {
    Cluster.layOut();
    // Resets the monitor after the new layout so its state reflects this run's files.
    DispersionStateMonitor.getInstance(Cluster.context()).resetState();
    DispersionController controller = new DispersionController(new WLMFactoryContext()
    {
      @Override
      public WLMLogger getLogger()
      {
        return DispersionLogger.getLogger();
      }

      @Override
      public Version getVersion()
      {
        return new Version("19.0.0.0.0");
      }
    });
    controller.initialize();
    try
    {
      Path initial = Cluster.CRS.resolve("dispersion/initial");
      Path failure = Cluster.CRS.resolve("dispersion/failure/n2");
      // Polls at most 150 times, 100 ms apart (about 15 seconds); the assert below fails if the
      // file never appears.
      for (int i = 0; i < 150 && !Files.exists(failure); i++)
        Thread.sleep(100);
      assertTrue(Files.exists(failure));
      assertEquals(Arrays.asList("n2", "n1"), Files.readAllLines(initial));
      controller.checkHealth();
    }
    finally
    {
      controller.shutdown();
    }
  }
}
