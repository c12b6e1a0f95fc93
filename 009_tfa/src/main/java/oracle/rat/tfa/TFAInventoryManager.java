package oracle.rat.tfa;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;

import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.TFACLogger;

/**
 * Records the files of the known directories (or only of the given ones) with their size and
 * modification time in <internalDir>/inventory.txt, one "path|size|mtime" line each. A run over
 * given directories keeps the other lines.
 */
public class TFAInventoryManager implements Runnable {

	private final Action action;
	private final Set<String> dirs;

	public TFAInventoryManager(Action action) {
		this(action, null);
	}

	public TFAInventoryManager(Action action, Set<String> dirs) {
		this.action = action;
		this.dirs = dirs;
	}

	public void run() {
		Path inventory = Paths.get(Properties.internalDir, "inventory.txt");
		Map<String, String> files = new TreeMap<String, String>();
		try {
			if (dirs != null && Files.exists(inventory)) {
				for (String line : Files.readAllLines(inventory)) {
					files.put(line.substring(0, line.indexOf('|')), line);
				}
			}
			for (String dir : dirs != null ? dirs : TFADirectoryManager.getDirectories()) {
				files.keySet().removeIf(k -> Paths.get(k).startsWith(Paths.get(dir)));
				try (Stream<Path> walk = Files.walk(Paths.get(dir))) {
					walk.filter(Files::isRegularFile).forEach(p -> {
						File f = p.toFile();
						files.put(f.getPath(), f.getPath() + "|" + f.length() + "|" + f.lastModified());
					});
				}
			}
			List<String> lines = new ArrayList<String>(files.values());
			Files.write(inventory, lines);
			TFACLogger.logger.info("Inventory holds " + lines.size() + " files");
		} catch (IOException | UncheckedIOException e) {
			TFACLogger.logger.error("TFAInventoryManager : " + e.getMessage());
		}
		action.setActionComplete();
		action.store();
	}
}
