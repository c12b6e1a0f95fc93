package oracle.tfa.common;

import java.io.File;
import java.lang.management.ManagementFactory;

import com.sun.management.HotSpotDiagnosticMXBean;

import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Handles the uncaught errors of the daemon's threads: logs them and, on an OutOfMemoryError,
 * writes a heap dump to the log directory.
 */
public class HsJvmHeapDumper {

	public static void installDumper(Thread thread) {
		thread.setUncaughtExceptionHandler((t, e) -> {
			TFACLogger.logger.error("Thread " + t.getName() + " ended by " + e);
			if (e instanceof OutOfMemoryError) {
				String file = Properties.logDir + File.separator + t.getName() + "_" + System.currentTimeMillis() + ".hprof";
				try {
					ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(file, true);
					TFACLogger.logger.error("Heap dumped to " + file);
				} catch (Exception ex) {
					TFACLogger.logger.error("Heap dump failed: " + ex.getMessage());
				}
			}
		});
	}
}
