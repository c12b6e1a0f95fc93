package oracle.upgrade.autoupgrade.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The settings of one run: its mode, the program's log and the databases to work on, one
 * UpgradeConfig each.
 */
public class Settings {

    private final DeployMode depMode;
    private final boolean debug;
    private final UpgLogger logger;
    private final List<UpgradeConfig> entries = new ArrayList<>();

    public Settings(DeployMode depMode, boolean debug, UpgLogger logger) {
        this.depMode = depMode;
        this.debug = debug;
        this.logger = logger;
    }

    /**
     * Reads a configuration file of "prefix.name=value" lines, '#' starting a comment. Each prefix
     * is one database, but "global", whose values hold for every database that does not set them.
     *
     * @return the values of each database by prefix, in the order of the file, the global values
     * merged in
     */
    public static Map<String, Map<String, String>> readConfig(String file) throws IOException {
        Map<String, Map<String, String>> prefixes = new LinkedHashMap<>();
        prefixes.put(Constants.GLOBAL_PARAM_PREFIX, new HashMap<>());
        for (String line : Files.readAllLines(Paths.get(file))) {
            int dot = line.indexOf('.');
            int eq = line.indexOf('=');
            if (!line.trim().startsWith("#") && dot > 0 && eq > dot) {
                prefixes.computeIfAbsent(line.substring(0, dot).trim(), p -> new HashMap<>())
                        .put(line.substring(dot + 1, eq).trim(), line.substring(eq + 1).trim());
            }
        }
        Map<String, String> global = prefixes.get(Constants.GLOBAL_PARAM_PREFIX);
        for (Map<String, String> entry : prefixes.values()) {
            global.forEach(entry::putIfAbsent);
        }
        return prefixes;
    }

    public UpgLogger getLogger() {
        return logger;
    }

    public DeployMode getDepMode() {
        return depMode;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * The program keeps no jobs between runs, so every run starts them anew.
     */
    public boolean isFirstExecution() {
        return true;
    }

    /**
     * The databases to work on; entries that fail a validation are removed from this list.
     */
    public List<UpgradeConfig> getUpgradeConfigEntries() {
        return entries;
    }

    public String sysParam(SysParameter param) {
        return param.getDefaultValue();
    }
}
