/*
 * Static helpers used by the daemon for file work: recognising text from raw bytes or a file's
 * first bytes, calling the tfaosutils.pl script through the configured Perl interpreter for
 * directory size, chmod, copy and owner lookup, calling id for a user's group, and zipping a
 * directory tree. The script-based methods share one pattern: build an argument array, exec it
 * directly without a shell, read only the first line of stdout, log any exception instead of
 * throwing it, and close the reader in finally. A failure therefore shows up as a default result
 * (0, null or an empty string) rather than an exception. The separately built command string in
 * each method is only written to the debug log.
 */
package oracle.rat.tfa.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FileHelper {

	/**
	 * Reverses the whole decoded text, splits it on newlines and reverses each piece back, so
	 * lines are appended last line first with their characters in normal order; for example
	 * "a\nbc\n" becomes "\ncb\na", giving tokens "cb" and "a" and adding "bc" then "a".
	 * StringTokenizer skips empty tokens, so blank lines are not added, and bytes are decoded with
	 * the platform default charset.
	 */
	public static void parseLinesFromLast(byte[] bytes, Vector lines) {
		String buf = new String(bytes);
		String reArrangebuf = new StringBuffer(buf).reverse().toString();
		String data;
		StringTokenizer tokenizer = new StringTokenizer(reArrangebuf, "\n");
		while (tokenizer.hasMoreTokens()) {
			data = tokenizer.nextToken();
			lines.add(new StringBuffer(data).reverse().toString());
		}
	}

	/**
	 * A name matching one of the listed patterns counts as text without reading the file;
	 * otherwise the first up to 200 bytes are checked and the file counts as binary once five
	 * non-whitespace control characters are seen. An exception, such as a missing file, is logged
	 * and the result stays true.
	 */
	public static boolean isAsciiText(String fileName) throws IOException {
		boolean result = true;
		List<String> stringList = new ArrayList<String>();
		InputStream is = null;

		try {
			stringList.add(".*_CELLSRVSTAT_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_INFINIBAND_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_EXADATAOSW_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_IPMITOOL_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_LSOF_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_EXADATARDS_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_DISKIO_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_IOSTAT_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_MEMINFO_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_MPSTAT_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_NETSTAT_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_NETSTATUDP_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_PRVTNET_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_PS_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_PSEO_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_SLABINFO_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_TOP_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*_VMSTAT_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*ExaWatcher_.*\\.DAT\\.(BZ2|GZ)");
			stringList.add(".*afd\\.file\\.order");
			stringList.add(".*acfs\\.file\\.order");
			stringList.add(".*binlog\\.config");
			stringList.add(".*advm\\.bin\\.0");
			stringList.add(".*advm\\.bin\\.dbg");
			stringList.add(".*advm\\.bin\\.file\\.order");
			stringList.add(".*asm_volumes\\.out");

			for (String pattern : stringList) {
				// Both sides are upper-cased so matching ignores case, and String.matches must
				// cover the whole name, which the leading .* in each pattern allows for any
				// directory prefix.
				if (fileName.toUpperCase().trim().matches(pattern.toUpperCase().trim())) {
					TFACLogger.logger.debug("Passed ASCII test : " + fileName);
					return true;
				}
			}

			// Actual check for ascii
			is = new FileInputStream(fileName);
			// On an empty file read returns -1, which Math.max turns into 0, so the array is empty
			// and the file is reported as text.
			byte b[] = new byte[200];
			// Only the bytes read are checked, so a short file is not padded with zero bytes.
			b = Arrays.copyOf(b, Math.max(is.read(b, 0, b.length), 0));

			{
				short count = 0;
				{
					for (byte bt : b) {
						// Casting a negative byte yields a char from 0xFF80 to 0xFFFF, which
						// isISOControl does not count, so only bytes 0x00 to 0x1F and 0x7F are
						// counted; for example four NUL bytes followed by text pass, while a fifth
						// NUL fails the test.
						char c = (char) bt;
						if (!Character.isWhitespace(c)) {
							if (Character.isISOControl(c)) {
								count++;
							}
						}
						if (count >= 5) {
							result = false;
							break;
						}
					}
				}
			}

		} catch (Exception e) {
			TFACLogger.logger.error("FileHelper : Exception in isAsciiText: " + e.getMessage());
		} finally {
			if (null != is) {
				is.close();
			}
		}
		TFACLogger.logger.debug("ASCII test result " + result + " : " + fileName);
		return result;
	}

	/**
	 * Decodes with the platform default charset and returns true only when every char lies in
	 * 1..254; a NUL char or any char of 255 or above, such as a replacement char for undecodable
	 * bytes, gives false, and an empty array gives true.
	 */
	public static boolean isValidASCII(byte[] contents) {
		String decodedString = new String(contents);

		for (int i = 0; i < decodedString.length(); i++) {
			char a = decodedString.charAt(i);

			if ((a > 0) && (a < 255)) {

			} else {
				return false;
			}

		}
		return true;
	}

	/**
	 * Counts the leading chars in the same 1..254 range and stops at the first one outside it; for
	 * example "ab\0c" gives 2. The count is in chars, which equals bytes only when the default
	 * charset decodes one byte per char.
	 */
	public static long getCurrentPosition(byte[] contents) {
		String decodedString = new String(contents);

		long currPos = 0;
		for (int i = 0; i < decodedString.length(); i++) {
			char a = decodedString.charAt(i);

			if ((a > 0) && (a < 255)) {
				currPos++;
			} else {
				break;
			}

		}

		return currPos;
	}

	/**
	 * Returns the first line printed by the script's du command parsed as a long; no output gives
	 * 0, and non-numeric output throws NumberFormatException, which is caught and logged, also
	 * giving 0.
	 */
	public static long sizeOfDirectory(String dirPath) {

		long result = 0;
		BufferedReader br = null;

		try {
			String command = Properties.getPerlPath() + " " + Properties.tfaHome + File.separator + "bin" + File.separator
					+ "tfaosutils.pl du " + dirPath;
			String[] commandArgs = { Properties.getPerlPath(),
					Properties.tfaHome + File.separator + "bin" + File.separator + "tfaosutils.pl", "du", dirPath };
			TFACLogger.logger.debug("FileHelper : Command : " + command);
			// The array form passes each path as one argument, so a directory name containing
			// spaces is not split.
			Process p = Runtime.getRuntime().exec(commandArgs);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			if ((line = br.readLine()) != null) {
				TFACLogger.logger.debug("FileHelper : LINE : " + line);
			}
			if (line != null) {
				result = Long.parseLong(line.trim());
			}
		} catch (Exception e) {
			TFACLogger.logger.error("FileHelper : Exception in sizeOfDirectory " + e.getMessage());
		} finally {
			try {
				if (null != br) {
					br.close();
				}
			} catch (IOException ex) {
				TFACLogger.logger
						.error("FileHelper : Exception in sizeOfDirectory while closing resources: " + ex.getMessage());
			}
		}

		TFACLogger.logger.debug("FileHelper : Size : " + result);

		return result;
	}

	/**
	 * Permission and path travel in a single script argument joined by "~~", for example
	 * permission 750 on /tmp/x gives "-perm=750~~-path=/tmp/x"; only the first output line is
	 * logged and nothing is returned.
	 */
	public static void changePermission(String permission, String filePath) {

		BufferedReader br = null;
		String ifs = "~~";

		try {
			String command = Properties.getPerlPath() + " " + Properties.tfaHome + File.separator + "bin" + File.separator
					+ "tfaosutils.pl chmod -perm=" + permission + ifs + "-path=" + filePath;
			;
			String[] commandArgs = { Properties.getPerlPath(),
					Properties.tfaHome + File.separator + "bin" + File.separator + "tfaosutils.pl", "chmod",
					"-perm=" + permission + ifs + "-path=" + filePath };
			TFACLogger.logger.debug("FileHelper : Command : " + command);
			Process p = Runtime.getRuntime().exec(commandArgs);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			if ((line = br.readLine()) != null) {
				TFACLogger.logger.debug("FileHelper : LINE : " + line);
			}

		} catch (Exception e) {
			TFACLogger.logger.error("FileHelper : Exception in changePermission " + e.getMessage());
		} finally {
			try {
				if (null != br) {
					br.close();
				}
			} catch (IOException ex) {
				TFACLogger.logger
						.error("FileHelper : Exception in changePermission while closing resources: " + ex.getMessage());
			}
		}
	}

	/**
	 * The directory flag is normalised so the script always receives "1" or "0"; any value other
	 * than "1" becomes "0".
	 */
	public static void copy(String source, String destination, String isDirString) {
		BufferedReader br = null;

		try {
			if ((isDirString.equals("1"))) {
				;
			} else {
				isDirString = "0";
			}
			String command = Properties.getPerlPath() + " " + Properties.tfaHome + File.separator + "bin" + File.separator
					+ "tfaosutils.pl cp " + source + " " + destination + " " + isDirString;
			String[] commandArgs = { Properties.getPerlPath(),
					Properties.tfaHome + File.separator + "bin" + File.separator + "tfaosutils.pl", "cp", source,
					destination, isDirString };

			TFACLogger.logger.debug("FileHelper : Command : " + command);
			Process p = Runtime.getRuntime().exec(commandArgs);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;
			if ((line = br.readLine()) != null) {
				TFACLogger.logger.debug("FileHelper : LINE : " + line);
			}

		} catch (Exception e) {
			TFACLogger.logger.error("FileHelper : Exception in copy " + e.getMessage());
		} finally {
			try {
				if (null != br) {
					br.close();
				}
			} catch (IOException ex) {
				TFACLogger.logger.error("FileHelper : Exception in copy while closing resources: " + ex.getMessage());
			}
		}

	}

	/**
	 * Returns the trimmed first output line of the script, or null when it prints nothing or an
	 * exception occurs.
	 */
	public static String getFileOwner(String filePath) {

		BufferedReader br = null;
		String result = null;

		try {
			String command = Properties.getPerlPath() + " " + Properties.tfaHome + File.separator + "bin" + File.separator
					+ "tfaosutils.pl getfileowner " + filePath;
			String[] commandArgs = { Properties.getPerlPath(),
					Properties.tfaHome + File.separator + "bin" + File.separator + "tfaosutils.pl", "getfileowner",
					filePath };
			TFACLogger.logger.debug("FileHelper getFileOwner : Command : " + command);
			Process p = Runtime.getRuntime().exec(commandArgs);
			br = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line;

			if ((line = br.readLine()) != null) {
				TFACLogger.logger.debug("FileHelper getFileOwner : LINE : " + line);
			}
			if (line != null) {
				result = line.trim();
			}

		} catch (Exception e) {
			TFACLogger.logger.error("FileHelper : Exception in getFileOwner " + e.getMessage());
		} finally {
			try {
				if (null != br) {
					br.close();
				}
			} catch (IOException ex) {
				TFACLogger.logger
						.error("FileHelper : Exception in getFileOwner while closing resources: " + ex.getMessage());
			}
		}

		TFACLogger.logger.debug("FileHelper : getFileOwner : " + result);
		return result;

	}

	/**
	 * Returns the primary group name printed by id -g -n for the user; an empty string is returned
	 * only when an exception occurs, while a command with no output yields null.
	 */
	public static String getGroupName(String user) {

		String groupName = "";
		String idPath = "/usr/bin/id";

		if (Properties.isSolaris()) {
			idPath = "/usr/xpg4/bin/id";
		}

		// The AIX check comes after the Solaris one, so if both report true the AIX path is used.
		if (Properties.isAIX()) {
			idPath = "/bin/id";
		}

		String command = idPath + " -g -n " + user;
		String[] commandArgs = { idPath, "-g", "-n", user };

		TFACLogger.logger.debug("FileHelper getGroupName : Command : " + command);
		try {
			Process process = Runtime.getRuntime().exec(commandArgs);
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			groupName = reader.readLine();
			reader.close();
			// Waits for id to exit after its single output line has been read.
			process.waitFor();
		} catch (Exception e) {
			TFACLogger.logger.error("FileHelper : Exception in getGroupName " + e.getMessage());
		}

		TFACLogger.logger.debug("FileHelper : getGroupName : " + groupName);
		return groupName;
	}
	
	/**
	 * Zip directories and files
	 * @param sourceDirPath
	 * @param zipFilePath
	 * @throws IOException
	 */
	public static void zipDirectory(String sourceDirPath, String zipFilePath) throws IOException {
	    // Each file becomes an entry named by its path relative to the source directory, and each
	    // subdirectory gets an empty entry ending in "/"; for source /a, the file /a/b/c.txt
	    // becomes "b/c.txt" and the directory /a/b becomes "b/". An existing zip file at the
	    // target path is overwritten.
	    Path sourceDir = Paths.get(sourceDirPath);

	    Path zipFile = Paths.get(zipFilePath);
	    try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile.toFile());
	            ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
	        Files.walkFileTree(sourceDir, new SimpleFileVisitor<Path>() {
	            @Override
	            public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
	                zipOutputStream.putNextEntry(new ZipEntry(sourceDir.relativize(file).toString()));
	                Files.copy(file, zipOutputStream);
	                zipOutputStream.closeEntry();
	                return FileVisitResult.CONTINUE;
	            }

	            @Override
	            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) throws IOException {
	                // The source directory itself gets no entry, since its relative path would be
	                // empty.
	                if (!dir.equals(sourceDir)) {
	                    zipOutputStream.putNextEntry(new ZipEntry(sourceDir.relativize(dir).toString() + "/"));
	                    zipOutputStream.closeEntry();
	                }
	                return FileVisitResult.CONTINUE;
	            }
	        });
	    }
	}

}
