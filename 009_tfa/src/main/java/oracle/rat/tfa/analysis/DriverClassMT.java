package oracle.rat.tfa.analysis;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import oracle.rat.tfa.TFADirectoryManager;
import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;
import oracle.rat.tfa.util.Utilities;

/**
 * The real-time scan. The scanner thread starts one tailing thread per running instance; each
 * tailing thread follows the instance's alert_<sid>.log, found in the known directories, and logs
 * every new line that carries an ORA- error.
 */
public class DriverClassMT extends Thread {

	private final String sid;
	private volatile boolean stopped = false;

	public DriverClassMT() {
		super("RTScan");
		sid = null;
	}

	private DriverClassMT(String sid) {
		super("RTScan-" + sid);
		this.sid = sid;
	}

	public void run() {
		try {
			if (sid == null) {
				addNewTailingThreads();
				while (!stopped) {
					Thread.sleep(60 * 1000);
				}
			} else {
				tail();
			}
		} catch (InterruptedException e) {
			TFACLogger.logger.debug(getName() + " stopped");
		}
		if (sid == null) {
			for (Thread t : Global.alertLogThreadMap.values()) {
				((DriverClassMT) t).interruptRTScan();
			}
			Global.alertLogThreadMap.clear();
		}
	}

	/** Starts a tailing thread for each running instance that has none. */
	public synchronized void addNewTailingThreads() {
		for (String instance : Utilities.getOracleInstanceList(Properties.isWindows())) {
			if (!Global.alertLogThreadMap.containsKey(instance)) {
				DriverClassMT t = new DriverClassMT(instance);
				Global.alertLogThreadMap.put(instance, t);
				t.start();
				TFACLogger.logger.info("Started alert log scan of instance " + instance);
			}
		}
	}

	public void interruptRTScan() {
		stopped = true;
		interrupt();
	}

	private void tail() throws InterruptedException {
		File alertLog = null;
		long position = -1;
		while (!stopped) {
			if (alertLog == null) {
				for (String dir : TFADirectoryManager.getDirectories()) {
					File f = new File(dir, "alert_" + sid + ".log");
					if (f.isFile()) {
						alertLog = f;
						position = f.length();
					}
				}
			} else if (alertLog.length() < position) {
				position = 0;
			} else if (alertLog.length() > position) {
				try (RandomAccessFile raf = new RandomAccessFile(alertLog, "r")) {
					raf.seek(position);
					String line;
					while ((line = raf.readLine()) != null) {
						if (line.contains("ORA-")) {
							TFACLogger.logger.warn("Instance " + sid + ": " + line);
						}
					}
					position = raf.getFilePointer();
				} catch (IOException e) {
					TFACLogger.logger.error("DriverClassMT : cannot read " + alertLog + ": " + e.getMessage());
				}
			}
			Thread.sleep(2000);
		}
	}
}
