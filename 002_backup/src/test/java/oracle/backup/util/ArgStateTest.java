/*
 * Tests ArgState: option names match whatever their case, an argument file supplies its lines as
 * further arguments, and the parsed values are stored under lower-case keys. It also checks the
 * debug level, which starts at INFO and is set by -debug.
 */
package oracle.backup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

class ArgStateTest {

	@Test
	void optionsMatchWithoutCaseAndArgFileFeedsArguments() throws Exception {
		Path file = Files.createDirectories(Path.of("target", "argstate-test")).resolve("args");
		Files.writeString(file, "-OPCID alice\n-opcPass 'two words'\n-Debug fine\n");
		ArgState state = new ArgState(Arrays.asList("-Help"), Arrays.asList("-opcId", "-opcpass", "-argFile", "-debug"));
		assertEquals(Level.INFO, state.getDebugLevel());
		for (String arg : new String[] { "-HELP", "-argfile", file.toString() }) {
			assertTrue(state.argHandler(arg), arg);
		}
		assertEquals("true", state.getProperties().getProperty("-help"));
		assertEquals("alice", state.getProperties().getProperty("-opcid"));
		assertEquals("two words", state.getProperties().getProperty("-opcpass"));
		assertEquals(Level.FINE, state.getDebugLevel());
		// -opcUser is in neither list, so it is refused.
		assertFalse(state.argHandler("-opcUser"));
		assertTrue(state.argHandler("-debug"));
		// -debug is accepted on its own, but "loud" given after it is refused.
		assertFalse(state.argHandler("loud"));
	}
}
