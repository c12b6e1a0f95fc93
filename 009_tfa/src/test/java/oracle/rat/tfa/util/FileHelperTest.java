/*
 * Checks the file utilities against real files under the shared test home. DIR holds a small tree:
 * a.txt in sub and b.txt beside it. The first test covers sizing, chmod, copy and owner lookup.
 * The second covers text detection, reverse line parsing and zipping a directory.
 */
package oracle.rat.tfa.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import oracle.rat.tfa.TfaTestHome;

class FileHelperTest {

	/**
	 * Both tests write into this one directory under the test home, so file names must not clash
	 * between them.
	 */
	private static final File DIR = new File(TfaTestHome.HOME, "filehelper");

	/**
	 * Runs once before either test: the test home is set up, then sub is created so that both
	 * tests can write into it.
	 */
	@BeforeAll
	static void home() throws Exception {
		TfaTestHome.init();
		new File(DIR, "sub").mkdirs();
	}

	@Test
	void helperScriptSizesChmodsCopiesAndNamesOwners() throws Exception {
		File f = new File(DIR, "sub/a.txt");
		Files.write(f.toPath(), "12345".getBytes());
		Files.write(new File(DIR, "b.txt").toPath(), "123".getBytes());
		// 5 bytes in sub/a.txt plus 3 in b.txt give 8, so files in subdirectories are counted as
		// well.
		assertEquals(8, FileHelper.sizeOfDirectory(DIR.getPath()));

		// Octal 640 gives the owner read and write, the group read and others nothing, which
		// prints as rw-r-----.
		FileHelper.changePermission("640", f.getPath());
		assertEquals("rw-r-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));

		// With the flag "1" the target is a directory and the copy keeps its name, giving
		// DIR/a.txt. With "0" the target on the next line is the full file path.
		FileHelper.copy(f.getPath(), DIR.getPath(), "1");
		FileHelper.copy(f.getPath(), new File(DIR, "c.txt").getPath(), "0");
		assertEquals("12345", TfaTestHome.read(new File(DIR, "a.txt").toPath()));
		assertEquals("12345", TfaTestHome.read(new File(DIR, "c.txt").toPath()));

		assertEquals(Files.getOwner(f.toPath()).getName(), FileHelper.getFileOwner(f.getPath()));
		// A missing file gives a text starting with "ERROR:" instead of an exception.
		assertTrue(FileHelper.getFileOwner(new File(DIR, "missing").getPath()).startsWith("ERROR:"));
	}

	@Test
	void javaHelpers() throws Exception {
		File bin = new File(DIR, "bin.dat");
		// The control bytes 1 to 5 make the file count as binary, even though it ends with a
		// letter.
		Files.write(bin.toPath(), new byte[] { 1, 2, 3, 4, 5, 'a' });
		assertFalse(FileHelper.isAsciiText(bin.getPath()));
		File text = new File(DIR, "t.txt");
		Files.write(text.toPath(), "short text\n".getBytes());
		assertTrue(FileHelper.isAsciiText(text.getPath()));

		Vector<String> lines = new Vector<String>();
		// Lines come back from last to first, and the empty middle line is skipped: "a\n\nbc\n"
		// gives "bc" then "a".
		FileHelper.parseLinesFromLast("a\n\nbc\n".getBytes(), lines);
		assertEquals(java.util.List.of("bc", "a"), lines);

		File zip = new File(TfaTestHome.HOME, "filehelper.zip");
		// Entries are named relative to the zipped directory, so the lookup uses "a.txt" rather
		// than "sub/a.txt".
		FileHelper.zipDirectory(new File(DIR, "sub").getPath(), zip.getPath());
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals("12345", new String(z.getInputStream(z.getEntry("a.txt")).readAllBytes()));
		}
	}
}
