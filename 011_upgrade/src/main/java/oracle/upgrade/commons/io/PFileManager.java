package oracle.upgrade.commons.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.commons.logger.UpgLogger;

/**
 * Reads and edits a text parameter file of "name=value" lines. Names match whatever instance
 * prefix they carry ("*." or "sid.") and ignore case; lines it writes apply to all instances
 * ("*.name=value").
 */
public class PFileManager {

    private final File pfile;
    private final UpgLogger logger;

    private PFileManager(File pfile, UpgLogger logger) {
        this.pfile = pfile;
        this.logger = logger;
    }

    public static PFileManager newInstanceWithoutInstanceName(File pfile, UpgLogger logger) {
        return new PFileManager(pfile, logger);
    }

    /**
     * @return the raw value of the parameter's last line, quotes included, or null
     */
    public String getParameterValue(String name) throws IOException {
        String value = null;
        for (String line : Files.readAllLines(pfile.toPath())) {
            if (isParameter(line, name)) {
                value = line.substring(line.indexOf('=') + 1).trim();
            }
        }
        return value;
    }

    public void updateParameterValue(String name, String value) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(pfile.toPath())) {
            lines.add(isParameter(line, name) ? "*." + name + "=" + value : line);
        }
        Files.write(pfile.toPath(), lines);
        logger.info(pfile + ": *." + name + "=" + value);
    }

    public void removeParameter(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(pfile.toPath())) {
            if (!isParameter(line, name)) {
                lines.add(line);
            }
        }
        Files.write(pfile.toPath(), lines);
        logger.info(pfile + ": - " + name);
    }

    public void addParameterToPFile(String name, String value) throws IOException {
        List<String> lines = new ArrayList<>(Files.readAllLines(pfile.toPath()));
        lines.add("*." + name + "=" + value);
        Files.write(pfile.toPath(), lines);
        logger.info(pfile + ": *." + name + "=" + value);
    }

    /**
     * @return the names of the parameters the file sets, without their instance prefix; none when
     * it cannot be read
     */
    public List<String> getAllParameters() {
        List<String> names = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(pfile.toPath())) {
                int eq = line.indexOf('=');
                if (!line.trim().startsWith("#") && eq > 0) {
                    String key = line.substring(0, eq).trim();
                    names.add(key.substring(key.lastIndexOf('.') + 1));
                }
            }
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
        }
        return names;
    }

    private static boolean isParameter(String line, String name) {
        int eq = line.indexOf('=');
        if (line.trim().startsWith("#") || eq < 0) {
            return false;
        }
        String key = line.substring(0, eq).trim();
        return key.substring(key.lastIndexOf('.') + 1).equalsIgnoreCase(name);
    }
}
