package oracle.rat.tfa.analysis;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.rat.tfa.TFAInventoryManager;
import oracle.rat.tfa.util.Properties;

/**
 * State shared by the daemon's threads, and the settings they read.
 */
public class Globals {

	public static class Global {

		/** On/off switches; "rtscan" (setting RTSCAN, default true) runs the real-time scan. */
		public static Map<String, Boolean> kvBool = new ConcurrentHashMap<String, Boolean>();

		/** The alert log tailing thread of each instance, by instance name. */
		public static Map<String, Thread> alertLogThreadMap = new ConcurrentHashMap<String, Thread>();

		public static DriverClassMT rtScanThread;
		public static TFAInventoryManager inventoryManagerThread;
		public static Thread inventoryThread;

		static {
			kvBool.put("rtscan", Boolean.valueOf(Properties.settings.getProperty("RTSCAN", "true")));
		}

		public static boolean isRtScanRunning() {
			return rtScanThread != null && rtScanThread.isAlive();
		}

		/** The port of the daemons' TLS message servers on every node. */
		public static int getSocketPort() {
			return Integer.parseInt(Properties.settings.getProperty("PORT", "5000"));
		}

		public static int getMaxLogCount() {
			return Integer.parseInt(Properties.settings.getProperty("MAX_LOG_COUNT", "10"));
		}

		/** Files older than this, e.g. "30d" or "12h", are purged. */
		public static String getManageLogsAutoPurgePolicyAge() {
			return Properties.settings.getProperty("AUTOPURGE_AGE", "30d");
		}

		/** Minutes between two purges. */
		public static long getManageLogsAutoPurgeInterval() {
			return Long.parseLong(Properties.settings.getProperty("AUTOPURGE_INTERVAL", "60"));
		}
	}
}
