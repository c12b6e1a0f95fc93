/*
 * Checks ExecUtil.execCommand's contract with both array and single-string commands. Only standard
 * output is returned, a command that floods standard error still completes, and a command past its
 * timeout is ended and yields an empty string well before it would finish on its own.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;

class ExecUtilTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void returnsStdoutOnly() {
		assertEquals("hi\nthere\n", ExecUtil.execCommand(new String[] { "sh", "-c", "echo hi; echo oops >&2; echo there" }, 5, TimeUnit.SECONDS));
		assertEquals("one two\n", ExecUtil.execCommand("echo one two", 5, TimeUnit.SECONDS));
	}

	@Test
	void aCommandWithMuchStderrIsNotStalled() {
		// 30000 lines on stderr exceed a usual pipe buffer, so the call returns in time only if
		// stderr is drained while the command runs.
		assertEquals("done\n", ExecUtil.execCommand(new String[] { "sh", "-c", "seq 30000 >&2; echo done" }, 5, TimeUnit.SECONDS));
	}

	@Test
	void killsACommandPastItsTimeout() {
		long start = System.currentTimeMillis();
		assertEquals("", ExecUtil.execCommand(new String[] { "sleep", "30" }, 1, TimeUnit.SECONDS));
		assertTrue(System.currentTimeMillis() - start < 10000);
	}
}
