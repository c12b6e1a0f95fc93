/*
 * Checks that the log purge keeps the newest TFA logs and leaves other files alone.
 * Properties.logDir is pointed at a scratch directory only while run() executes, and is restored
 * afterwards.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;

class PurgeTFALogsTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void keepsTheNewestLogsOfEachKind() throws Exception {
		File dir = new File(TfaTestHome.HOME, "purge-logs");
		dir.mkdirs();
		long now = System.currentTimeMillis();
		for (int i = 0; i < 12; i++) {
			File f = new File(dir, "tfa." + i + ".log");
			f.createNewFile();
			// tfa.0.log is the oldest, 12 minutes back. tfa.11.log is the newest, 1 minute back.
			f.setLastModified(now - (12 - i) * 60000L);
		}
		for (int i = 0; i < 3; i++) {
			// These files are not tfa.*.log, and the test expects all three of them to survive.
			new File(dir, "syserrorout." + i).createNewFile();
		}
		String logDir = Properties.logDir;
		// logDir is a shared static, so it is put back in finally even if run() throws.
		Properties.logDir = dir.getPath();
		try {
			new PurgeTFALogs().run();
		} finally {
			Properties.logDir = logDir;
		}
		String[] left = dir.list();
		Arrays.sort(left);
		// 13 files remain: the 3 syserrorout files plus 10 of the 12 logs, so the 2 oldest were
		// purged.
		assertEquals(13, left.length);
		// In sorted order "tfa.2.log" comes right after "tfa.11.log", which shows that tfa.0.log
		// and tfa.1.log are gone.
		assertArrayEquals(new String[] { "syserrorout.0", "syserrorout.1", "syserrorout.2", "tfa.10.log", "tfa.11.log", "tfa.2.log" },
				Arrays.copyOf(left, 6));
	}
}
