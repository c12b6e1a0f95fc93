/*
 * Checks the client log and the daemon log. The client side writes through the log file path, host
 * name and user name held as static fields on CommandLine, so those must be set before printing.
 * Trace lines go out only while CommandLine.debug is true.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.CommandLine;
import oracle.rat.tfa.TfaTestHome;

class LogFileTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void clientLogAndTrace() throws Exception {
		File log = new File(TfaTestHome.HOME, "client.log");
		log.createNewFile();
		// These statics are read on every print, so they must be set before the first
		// printClientLog call.
		CommandLine.logFile = log.getPath();
		CommandLine.hostname = "h1";
		CommandLine.escapedUserName = "u1";
		CommandLine.debug = false;
		LogFile.printClientLog("hello");
		// With debug false this trace is dropped. The assertFalse below relies on that.
		LogFile.printClientTrace("hidden");
		CommandLine.debug = true;
		LogFile.printClientTrace("traced");
		String text = TfaTestHome.read(log.toPath());
		// A line has the form " [host] [user] [thread] message", and the thread here is main.
		assertTrue(text.contains(" [h1] [u1] [main] hello"));
		assertFalse(text.contains("hidden"));
		assertTrue(text.contains("traced"));
	}

	@Test
	void daemonLogAndItsTail() {
		// A trace written at level 2 is tagged [ERROR] in the daemon log, as the assertion below
		// expects.
		LogFile.writeTraceLog("trace-at-level-2", 2);
		LogFile.writeLog("written-last");
		StringWriter out = new StringWriter();
		LogFile.printLog(new PrintWriter(out, true));
		assertTrue(out.toString().contains("[ERROR] [main] trace-at-level-2"));
		// printLog lists entries oldest first, so the entry written last ends the output.
		assertTrue(out.toString().trim().endsWith("[INFO] [main] written-last"));
	}
}
