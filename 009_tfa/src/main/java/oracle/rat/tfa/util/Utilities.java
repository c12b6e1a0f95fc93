package oracle.rat.tfa.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import oracle.rat.tfa.TFADirectoryManager;

public class Utilities {

	/**
	 * The running database instances: the SID of each ora_pmon_<SID> process, or of each
	 * OracleService<SID> service on Windows.
	 */
	public static List<String> getOracleInstanceList(boolean isWindows) {
		String[] command = isWindows ? new String[] { "net", "start" } : new String[] { "ps", "-eo", "args" };
		Pattern p = Pattern.compile(isWindows ? "^\\s*OracleService(\\w+)" : "^ora_pmon_(\\w+)");
		List<String> instances = new ArrayList<String>();
		for (String line : ExecUtil.execCommand(command, 30, TimeUnit.SECONDS).split("\n")) {
			Matcher m = p.matcher(line);
			if (m.find()) {
				instances.add(m.group(1));
			}
		}
		return instances;
	}

	public static boolean isUserExists(String user) {
		return !ExecUtil.execCommand(new String[] { "id", "-un", user }, 30, TimeUnit.SECONDS).isEmpty();
	}

	/**
	 * Deletes the files of the known directories that are older than age: a number of days, or of
	 * hours with the suffix "h" ("30d", "30", "12h").
	 */
	public static void triggerAutoPurge(String age) {
		Matcher m = Pattern.compile("(\\d+)([dh]?)").matcher(age.trim());
		if (!m.matches()) {
			TFACLogger.logger.error("Utilities : bad purge age " + age);
			return;
		}
		long cutoff = System.currentTimeMillis()
				- (m.group(2).equals("h") ? TimeUnit.HOURS : TimeUnit.DAYS).toMillis(Long.parseLong(m.group(1)));
		for (String dir : TFADirectoryManager.getDirectories()) {
			try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
				walk.filter(Files::isRegularFile).filter(f -> f.toFile().lastModified() < cutoff).forEach(f -> {
					TFACLogger.logger.info("Purging " + f);
					f.toFile().delete();
				});
			} catch (IOException | UncheckedIOException e) {
				TFACLogger.logger.error("Utilities : purge of " + dir + " failed: " + e.getMessage());
			}
		}
	}
}
