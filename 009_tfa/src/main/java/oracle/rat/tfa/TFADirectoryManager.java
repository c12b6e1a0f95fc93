package oracle.rat.tfa;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import oracle.rat.tfa.util.TFACLogger;

/**
 * The directories the daemon knows, each with the component it belongs to. They come from lines
 * "<COMPONENT>_DIAGDEST=<dir>" of the directories file; a line "DIAGDEST=<dir>" names no component.
 */
public class TFADirectoryManager {

	private static final Map<String, String> directories = new ConcurrentHashMap<String, String>();

	/** Adds the line's directory if it exists and is new; the answer starts with "FAIL" otherwise. */
	public static String addFromFileLine(String line) {
		int eq = line.indexOf('=');
		if (eq < 0) {
			return "FAIL: no directory in " + line;
		}
		String dir = line.substring(eq + 1).trim();
		String component = line.substring(0, eq).replace("DIAGDEST", "").replaceAll("_+$", "");
		if (!new File(dir).isDirectory()) {
			return "FAIL: " + dir + " is not a directory";
		}
		if (directories.putIfAbsent(dir, component) != null) {
			return "FAIL: " + dir + " is already known";
		}
		return "SUCCESS: added " + dir;
	}

	public static Set<String> getDirectories() {
		return new TreeSet<String>(directories.keySet());
	}

	public static void dumpDirectoriesWithNoMappings() {
		for (Map.Entry<String, String> e : directories.entrySet()) {
			if (e.getValue().isEmpty()) {
				TFACLogger.logger.info("Directory with no component: " + e.getKey());
			}
		}
	}
}
