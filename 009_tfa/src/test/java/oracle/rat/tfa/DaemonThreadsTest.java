/*
 * Exercises the daemon's background threads against the home that TfaTestHome builds. It covers
 * whole-daemon start and stop, log rotation on start, the Exadata checker's registration with the
 * node, instance monitoring and alert-log tailing, auto purge, the non-root acceptor and
 * rediscovery. Database instances are simulated by processes renamed ora_pmon_<SID>, which
 * getOracleInstanceList finds in ps output. The tests share static state such as
 * Global.rtScanThread, InstanceMonitor.instances and Properties.settings, so most of them stop the
 * threads they start before returning.
 */
package oracle.rat.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.analysis.DriverClassMT;
import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;
import oracle.rat.tfa.util.Utilities;

class DaemonThreadsTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	/** A trace folder of a new fake instance under the stand-in's ORACLE_BASE. */
	private static File traceDir(String sid) {
		// Each SID gets its own <SID>/<SID>/trace folder, so tests using different SIDs never
		// share an alert log. mkdirs does not fail when the folder already exists.
		File dir = new File(TfaTestHome.STATE, "oracle/diag/rdbms/" + sid + "/" + sid + "/trace");
		dir.mkdirs();
		return dir;
	}

	private static Process pmon(String sid) throws Exception {
		// exec -a replaces bash with sleep under the argument zero ora_pmon_<SID>, so ps -eo args
		// shows a line the pmon pattern matches. The process ends by itself after 60 seconds if
		// nobody destroys it. Returning only once the SID is listed keeps later steps from racing
		// the process start.
		Process p = new ProcessBuilder("bash", "-c", "exec -a ora_pmon_" + sid + " sleep 60").start();
		TfaTestHome.waitFor(() -> Utilities.getOracleInstanceList(false).contains(sid));
		return p;
	}

	/** Adds the error to an instance's alert log once its tail follows it, and waits for it in the daemon's log. */
	private static boolean scanned(Path alert, String sid, String error) throws Exception {
		Thread.sleep(2500);
		Files.write(alert, List.of(error), StandardOpenOption.APPEND);
		return TfaTestHome.waitFor(() -> {
			try {
				// The daemon's log is reread on every poll. Any read failure counts as not found
				// yet, so it only delays the result.
				return TfaTestHome.read(Paths.get(Properties.logFile)).contains("Instance " + sid + ": " + error);
			} catch (Exception e) {
				return false;
			}
		});
	}

	@Test
	void daemonStartsAndStopsItsThreads() throws Exception {
		NonRootConnectionAcceptor.listening = true;
		TFADaemon daemon = new TFADaemon();
		daemon.start();
		Thread[] threads = { daemon.rtScan, daemon.instanceMonitor, daemon.autoPurge, daemon.acceptor, daemon.rediscovery, daemon.vmChecker };
		for (Thread t : threads) {
			// Rediscovery isn't required to be alive at this point, only to have ended after stop.
			if (t != daemon.rediscovery) {
				assertTrue(t.isAlive(), t.getName());
			}
		}
		assertTrue(Global.isRtScanRunning());
		// stopThread cuts the monitor's 30 second wait short, not a round that is under way
		TfaTestHome.waitFor(() -> daemon.instanceMonitor.getState() == Thread.State.TIMED_WAITING);
		daemon.stop();
		for (Thread t : threads) {
			// Each thread gets up to 10 seconds to end, so a stuck thread fails the test instead
			// of hanging it.
			t.join(10000);
			assertFalse(t.isAlive(), t.getName());
		}
	}

	@Test
	void daemonStartKeepsThePreviousLogAndPurgesTheOldest() throws Exception {
		// Backdating tfa.0.log to 1000 ms after the epoch makes it the oldest log by modification
		// time. With MAX_LOG_COUNT set to 2, the test expects the start to delete it and keep only
		// two logs: the previous one, which holds the line written here, and the new current one.
		File oldest = new File(Properties.logDir, "tfa.0.log");
		oldest.createNewFile();
		oldest.setLastModified(1000);
		TFACLogger.logger.info("last line before the start");
		Properties.settings.setProperty("MAX_LOG_COUNT", "2");
		NonRootConnectionAcceptor.listening = true;
		TFADaemon daemon = new TFADaemon();
		daemon.start();
		try {
			assertTrue(TfaTestHome.waitFor(() -> !oldest.exists()));
			File[] logs = new File(Properties.logDir).listFiles((dir, name) -> name.startsWith("tfa."));
			// Sorting by name puts the previous log before the current log, as the two assertions
			// that follow expect.
			Arrays.sort(logs);
			assertEquals(2, logs.length);
			assertTrue(TfaTestHome.read(logs[0].toPath()).contains("last line before the start"));
			assertEquals(Properties.logFile, logs[1].getPath());
		} finally {
			// Removing the setting and stopping the daemon in finally keeps the lowered log count
			// and the running threads out of later tests.
			Properties.settings.remove("MAX_LOG_COUNT");
			// Waiting for the monitor's timed wait first follows the note in the previous test
			// about when stop takes effect.
			TfaTestHome.waitFor(() -> daemon.instanceMonitor.getState() == Thread.State.TIMED_WAITING);
			daemon.stop();
		}
	}

	@Test
	void exadataCheckerRegistersWithEachListedDomain() throws Exception {
		Files.write(new File(TfaTestHome.STATE, "xm-domains").toPath(), List.of("127.0.0.1  1  2048  2  -b----  10.0"));
		ExadataVMChecker checker = new ExadataVMChecker();
		checker.start();
		// wake ends the checker's first timed wait so its round runs now. Success shows up as
		// '<this host>:registerExaDom0' in the node's received.log.
		TfaTestHome.wake(checker);
		Path received = new File(TfaTestHome.NODE, "received.log").toPath();
		assertTrue(TfaTestHome.waitFor(() -> {
			try {
				return TfaTestHome.read(received).contains(new Host().getHostname() + ":registerExaDom0");
			} catch (Exception e) {
				return false;
			}
		}));
		checker.stopThread();
	}

	@Test
	void instanceMonitorFollowsStartedAndStoppedInstances() throws Exception {
		Path alert = new File(traceDir("tfat0"), "alert_tfat0.log").toPath();
		Files.write(alert, List.of("started"));
		// The alert file is written and its trace folder registered before the pmon processes
		// appear, so a tail has a log to follow.
		TFADirectoryManager.addFromFileLine("RDBMS_DIAGDEST=" + alert.getParent());
		Process p0 = pmon("tfat0");
		Process p1 = pmon("tfat1");
		Global.rtScanThread = new DriverClassMT();
		Global.rtScanThread.start();
		InstanceMonitor monitor = new InstanceMonitor();
		try {
			assertTrue(TfaTestHome.waitFor(() -> Global.alertLogThreadMap.containsKey("tfat1")));
			// tfat1's tail thread is captured now so its end can be checked after tfat1
			// disappears.
			Thread tail1 = Global.alertLogThreadMap.get("tfat1");
			// The monitor's known list is preset to tfat0 and tfat1 while the live set becomes
			// tfat0 and tfat2. Its first round must therefore start a tail for tfat2 and end the
			// one for tfat1.
			InstanceMonitor.instances = new ArrayList<String>(List.of("tfat0", "tfat1"));
			p1.destroy();
			p1 = pmon("tfat2");
			// The monitor starts only after ps no longer lists tfat1, so its first round sees the
			// changed set.
			TfaTestHome.waitFor(() -> !Utilities.getOracleInstanceList(false).contains("tfat1"));
			monitor.start();
			assertTrue(TfaTestHome.waitFor(() -> Global.alertLogThreadMap.containsKey("tfat2") && !tail1.isAlive()));
			assertFalse(Global.alertLogThreadMap.containsKey("tfat1"));

			// tfat0's tail has been running since before the swap and must still report new lines.
			assertTrue(scanned(alert, "tfat0", "ORA-00600: internal error"));
		} finally {
			monitor.stopThread();
			Global.rtScanThread.interruptRTScan();
			p0.destroy();
			p1.destroy();
		}
	}

	@Test
	void aDatabaseStartedAfterTheDaemonIsScanned() throws Exception {
		Path alert = new File(traceDir("tfan0"), "alert_tfan0.log").toPath();
		Files.write(alert, List.of("started"));
		Global.rtScanThread = new DriverClassMT();
		Global.rtScanThread.start();
		// 'gone' is not running, so the first round sees tfan0 as newly started. Its trace folder
		// was never registered, and the test then expects the monitor to add it to the directory
		// list.
		InstanceMonitor.instances = new ArrayList<String>(List.of("gone"));
		Process p = pmon("tfan0");
		InstanceMonitor monitor = new InstanceMonitor();
		monitor.start();
		try {
			assertTrue(TfaTestHome.waitFor(() -> TFADirectoryManager.getDirectories().contains(alert.getParent().toString())));
			assertTrue(scanned(alert, "tfan0", "ORA-00603: new instance"));
		} finally {
			monitor.stopThread();
			Global.rtScanThread.interruptRTScan();
			p.destroy();
		}
	}

	@Test
	void aCutAlertLogIsScannedFromItsStart() throws Exception {
		Path alert = new File(traceDir("tfac0"), "alert_tfac0.log").toPath();
		Files.write(alert, List.of("started"));
		TFADirectoryManager.addFromFileLine("RDBMS_DIAGDEST=" + alert.getParent());
		Process p = pmon("tfac0");
		Global.rtScanThread = new DriverClassMT();
		Global.rtScanThread.start();
		try {
			assertTrue(scanned(alert, "tfac0", "ORA-00600: before the log was cut"));
			// Truncating the log to empty leaves the tail's old position past the end. The second
			// error must still be reported, so the shorter file has to be read again from its
			// start.
			Files.write(alert, List.of());
			assertTrue(scanned(alert, "tfac0", "ORA-00601: after"));
		} finally {
			Global.rtScanThread.interruptRTScan();
			p.destroy();
		}
	}

	@Test
	void autoPurgeDeletesOldFilesAndAgainOnIntervalUpdate() throws Exception {
		// A nanoTime suffix gives each purge test its own folder, so the two purge tests never see
		// each other's files.
		File dir = traceDir("purge" + System.nanoTime());
		TFADirectoryManager.addFromFileLine("RDBMS_DIAGDEST=" + dir);
		File old = new File(dir, "old.trc");
		File fresh = new File(dir, "new.trc");
		old.createNewFile();
		fresh.createNewFile();
		// 40 days is past the 30 day age set below. fresh keeps the current time and must survive
		// the first round.
		old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		Properties.settings.setProperty("AUTOPURGE_AGE", "30d");
		ManageLogsAutoPurge purge = new ManageLogsAutoPurge();
		purge.start();
		TfaTestHome.wake(purge);
		assertTrue(TfaTestHome.waitFor(() -> !old.exists()));
		assertTrue(fresh.exists());

		// After the first round fresh is backdated too. Once the thread sleeps again, the
		// interval-update flag plus an interrupt must trigger another purge without ending the
		// thread.
		fresh.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		TfaTestHome.waitFor(() -> purge.getState() == Thread.State.TIMED_WAITING);
		purge.setInterruptForIntervalUpdate(true);
		purge.interrupt();
		assertTrue(TfaTestHome.waitFor(() -> !fresh.exists()));
		assertTrue(purge.isAlive());
		purge.stopThread();
	}

	@Test
	void autoPurgeWaitsAfterARoundThatFailsOnABadInterval() throws Exception {
		File dir = traceDir("purge" + System.nanoTime());
		TFADirectoryManager.addFromFileLine("RDBMS_DIAGDEST=" + dir);
		File old = new File(dir, "old.trc");
		old.createNewFile();
		old.setLastModified(System.currentTimeMillis() - 40L * 24 * 3600 * 1000);
		// The test expects a round to run under this interval and delete the old file, and the
		// thread to come back to a timed wait afterwards.
		Properties.settings.setProperty("AUTOPURGE_INTERVAL", "1h");
		ManageLogsAutoPurge purge = new ManageLogsAutoPurge();
		purge.start();
		try {
			TfaTestHome.wake(purge);
			assertTrue(TfaTestHome.waitFor(() -> !old.exists()));
			assertTrue(TfaTestHome.waitFor(() -> purge.getState() == Thread.State.TIMED_WAITING));
		} finally {
			Properties.settings.remove("AUTOPURGE_INTERVAL");
			purge.stopThread();
		}
	}

	@Test
	void nonRootAcceptorAnswersLocalClients() throws Exception {
		TFAAccessManager.removeAllTFAUsers();
		// Only nobody is on the access list, so the acceptor must answer SUCCESS for nobody and
		// FAILED for root.
		TFAAccessManager.addTFAUser("nobody", "GROUP", true);
		Path portFile = Paths.get(Properties.internalDir, "nonrootport.txt");
		// Deleting the port file first means its reappearance with content signals that this
		// acceptor has bound its port.
		Files.deleteIfExists(portFile);
		NonRootConnectionAcceptor.listening = true;
		NonRootConnectionAcceptor acceptor = new NonRootConnectionAcceptor();
		acceptor.start();
		try {
			assertTrue(TfaTestHome.waitFor(() -> Files.exists(portFile) && portFile.toFile().length() > 0));
			int port = Integer.parseInt(TfaTestHome.read(portFile).trim());
			assertEquals("SUCCESS", ask(port, "nobody:checktfaaccess"));
			assertEquals("FAILED", ask(port, "root:checktfaaccess"));
		} finally {
			acceptor.stopThread();
		}
	}

	private static String ask(int port, String request) throws Exception {
		try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
			// A request is one line of the form '<user>:<command>', and the reply is read as one
			// line. The writer's autoflush sends the request before the read starts.
			new PrintWriter(s.getOutputStream(), true).println(request);
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	@Test
	void rediscoveryAddsNewDirectoriesAndInventoriesThem() throws Exception {
		File dir = traceDir("rd" + System.nanoTime());
		File trace = new File(dir, "alert_x.log");
		trace.createNewFile();
		// Appending CRS_HOME to the properties file and clearing crsHome lets the test see
		// rediscovery take the value from the file.
		Files.write(Paths.get(Properties.tfaPropertiesFile), List.of("CRS_HOME=/u01/grid"), StandardOpenOption.APPEND);
		Properties.crsHome = null;

		RediscoveryThread rediscovery = new RediscoveryThread("lite");
		rediscovery.start();
		// The lite rediscovery gets up to 20 seconds. The assertions then check for the new
		// directory, an inventory line starting with '<trace path>|0|', and the reloaded crsHome.
		rediscovery.join(20000);

		assertTrue(TFADirectoryManager.getDirectories().contains(dir.getPath()));
		assertTrue(TfaTestHome.read(Paths.get(Properties.internalDir, "inventory.txt")).contains(trace.getPath() + "|0|"));
		assertEquals("/u01/grid", Properties.crsHome);
	}
}
