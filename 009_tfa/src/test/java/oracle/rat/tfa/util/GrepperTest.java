/*
 * Checks the line searcher on small and very large files. Each case writes its own file under the
 * test home and then calls either main, with stdout captured, or grepFile. grepFile returns
 * whether any line matches a regular expression.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.regex.PatternSyntaxException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;

class GrepperTest {

	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
	}

	@Test
	void mainPrintsTheFirstMatchingLine() throws Exception {
		File file = new File(TfaTestHome.HOME, "real1.txt");
		Files.write(file.toPath(), "a\nx foo1.txt\nfoo2.txt\n".getBytes());
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Output goes to a buffer with autoflush on. The finally block puts the real stdout back,
		// even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			Grepper.main(new String[] { "foo.*.txt", file.getPath() });
		} finally {
			System.setOut(stdout);
		}
		assertEquals(file.getPath() + ":2:x foo1.txt\n", out.toString());
	}

	@Test
	void anUnterminatedLastLineIsSearched() throws Exception {
		File file = new File(TfaTestHome.HOME, "real2.txt");
		// The file has no trailing newline, so the match must come from the final unterminated
		// line.
		Files.write(file.toPath(), "a\nfoo.txt".getBytes());
		assertTrue(Grepper.grepFile(file, "foo"));
	}

	@Test
	void aBadExpressionFailsOnlyItsCall() {
		// "foo(" has an unclosed group. The PatternSyntaxException reaches the caller and is not
		// swallowed.
		assertThrows(PatternSyntaxException.class, () -> Grepper.grepFile(new File(TfaTestHome.HOME, "real2.txt"), "foo("));
	}

	@Test
	void aFileOverTwoGigabytesIsSearchedFromItsStart() throws Exception {
		File file = new File(TfaTestHome.HOME, "big.log");
		file.deleteOnExit();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.write("foo\n".getBytes());
			// 3L << 30 is 3 × 2^30 bytes, past the int limit of 2^31 − 1. The test therefore needs
			// reading that does not rely on int offsets, with the match only in the first line.
			raf.setLength(3L << 30);
		}
		assertTrue(Grepper.grepFile(file, "foo"));
	}
}
