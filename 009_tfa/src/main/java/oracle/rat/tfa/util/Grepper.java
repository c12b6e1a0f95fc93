/*
 * Reports whether a file contains a line matching a regular expression, printing the first
 * matching line to stdout as file:lineNumber:line. grepFile first stores the compiled expression
 * in the static pattern field and then searches, so compile must always run before grep. The
 * search maps up to 1000000 bytes of the file, decodes them with a single-byte charset and walks
 * them line by line.
 */
package oracle.rat.tfa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class Grepper {

	/**
	 * A single-byte charset gives one char per byte, so decoded positions line up with file bytes.
	 */
	private static Charset charset = Charset.forName("ISO-8859-15");
	private static CharsetDecoder decoder = charset.newDecoder();
	/**
	 * A last line with no trailing newline is matched by the second alternative, so it is searched.
	 */
	private static Pattern linePattern = Pattern.compile(".*\r?\n|.+\\z");
	
	/**
	 * Set by compile and read by grep; it is static, so it holds only the most recently compiled
	 * expression.
	 */
	private static Pattern pattern;

	private static void compile(String regularExpression) {

		try {
			pattern = Pattern.compile(regularExpression);
		} catch (PatternSyntaxException x) {
			System.err.println(x.getMessage());
			// An invalid expression fails only this call.
			throw x;
		}
	}

	/**
	 * Line numbers start at 1, and one matcher is reused through reset; find accepts a match
	 * anywhere in the line, and the printed line keeps its own line terminator, which is why print
	 * rather than println is used.
	 */
	private static boolean grep(File file,
			CharBuffer cb)  {
		Matcher lm = linePattern.matcher(cb); // Line matcher
		Matcher pm = null; // Pattern matcher
		int lines = 0;
		while (lm.find()) {
			lines++;
			CharSequence cs = lm.group(); // The current line
			if (pm == null)
				pm = pattern.matcher(cs);
			else
				pm.reset(cs);
			if (pm.find()) {
				System.out.print(file + ":" + lines + ":" + cs);
				return true;
			}
		}
		return false;
	}

	private static boolean grep(File file) {
		FileInputStream fis = null;
		Object fis2 = null;
		try {
			fis = new FileInputStream(file);
			FileChannel fc = fis.getChannel();
			long sz = fc.size();
			// Only the first 1000000 bytes are searched
			if (sz > 1000000) {
				// The cut can end mid-line; the partial last line is still matched by the
				// end-of-input alternative of linePattern.
				sz = 1000000;
			}
			
			// A zero-length file maps to an empty buffer, which yields no lines and returns false.
			MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, sz);
			return grep(file, decoder.decode(bb));
		} catch (Exception ex) {
			TFACLogger.logger.error("Grepper : Exception in grep: " + ex.getMessage());
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
			} catch (IOException ex) {
				TFACLogger.logger.error("Grepper : Exception in grep while closing resources: " + ex.getMessage());
			}
		}

		return false;
	}

	/**
	 * A syntax error in the expression is rethrown to the caller, while errors reading the file
	 * are logged and give false.
	 */
	public static boolean grepFile(File file, String regularExpression) {
		int cnt = 0;
		compile(regularExpression);
		return grep(file);
	}

	public static void main(String[] args) {
		// Arguments: [regex [file]]
		compile(args.length > 0 ? args[0] : "foo.*.txt");
		grep(new File(args.length > 1 ? args[1] : "C:\\temp\\real1.txt"));

	}
}
