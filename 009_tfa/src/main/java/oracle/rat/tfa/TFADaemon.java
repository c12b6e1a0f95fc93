package oracle.rat.tfa;

import java.io.File;

import oracle.rat.tfa.analysis.DriverClassMT;
import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.singletons.DbManager;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.PurgeTFALogs;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Starts the TFA daemon: reads the settings (see Properties), makes the home's folders, opens the
 * store and starts the daemon's threads, which run until the process is shut down.
 */
public class TFADaemon {

	final DriverClassMT rtScan = new DriverClassMT();
	final InstanceMonitor instanceMonitor = new InstanceMonitor();
	final ManageLogsAutoPurge autoPurge = new ManageLogsAutoPurge();
	final NonRootConnectionAcceptor acceptor = new NonRootConnectionAcceptor();
	final RediscoveryThread rediscovery = new RediscoveryThread("full");
	final ExadataVMChecker vmChecker = new ExadataVMChecker();
	final PurgeTFALogs purgeLogs = new PurgeTFALogs();

	public static void main(String[] args) {
		for (String dir : new String[] { Properties.internalDir, Properties.dataDir, Properties.logDir, Properties.tmpDir }) {
			new File(dir).mkdirs();
		}
		DbManager.getInstance();
		TFADaemon daemon = new TFADaemon();
		daemon.start();
		Runtime.getRuntime().addShutdownHook(new Thread(daemon::stop));
	}

	void start() {
		// The previous run's log is kept under a tfa.* name, for purgeLogs to trim to MAX_LOG_COUNT.
		new File(Properties.logFile).renameTo(new File(Properties.logDir, "tfa." + System.currentTimeMillis() + ".log"));
		TFACLogger.logger.info("Starting TFA daemon in " + Properties.tfaHome);
		if (Global.kvBool.get("rtscan")) {
			Global.rtScanThread = rtScan;
			rtScan.start();
		}
		instanceMonitor.start();
		autoPurge.start();
		acceptor.start();
		rediscovery.start();
		vmChecker.start();
		purgeLogs.start();
	}

	void stop() {
		TFACLogger.logger.info("Stopping TFA daemon");
		rtScan.interruptRTScan();
		instanceMonitor.stopThread();
		autoPurge.stopThread();
		acceptor.stopThread();
		rediscovery.stopRediscovery();
		vmChecker.stopThread();
		purgeLogs.stopThread();
	}
}
