/*
 * Reports the release and Oracle base of a home without a database connection. The release comes
 * from running the home's sqlplus with -V, and the base from reading install/orabasetab. Each part
 * falls back to "N/A" on its own, so one can be known while the other is not.
 */
package oracle.upgrade.autoupgrade.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What an Oracle home tells of itself: its release, from "bin/sqlplus -V", and its Oracle base,
 * from the "home:base:..." line of install/orabasetab.
 */
public final class OracleHomeValidator {

    /**
     * Captures the digits and dots after "Release": a line "Release 19.0.0.0.0 - Production" gives
     * "19.0.0.0.0".
     */
    private static final Pattern RELEASE = Pattern.compile("Release\\s+(\\d[\\d.]*)");

    private OracleHomeValidator() {
    }

    /**
     * @param oracleHome a home, or "N/A"
     */
    public static OHDetails getOHDetails(String oracleHome) {
        return new OHDetails(release(oracleHome), base(oracleHome));
    }

    private static String release(String oracleHome) {
        File sqlplus = new File(oracleHome, "bin" + File.separator + "sqlplus");
        if (!sqlplus.canExecute()) {
            return "N/A";
        }
        ProcessBuilder builder = new ProcessBuilder(sqlplus.getPath(), "-V").redirectErrorStream(true);
        // Sets the home in the child's environment, so sqlplus sees this home rather than whatever
        // the parent process holds.
        builder.environment().put("ORACLE_HOME", oracleHome);
        try {
            Process process = builder.start();
            String version = "N/A";
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    Matcher m = RELEASE.matcher(line);
                    // A later match replaces an earlier one, so the last Release line printed
                    // wins; with no match the value stays N/A.
                    version = m.find() ? m.group(1) : version;
                }
            }
            // The output is read to its end before waiting, so the child cannot block on a full
            // pipe; the exit status is not looked at.
            process.waitFor();
            return version;
        } catch (IOException e) {
            return "N/A";
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "N/A";
        }
    }

    private static String base(String oracleHome) {
        File tab = new File(oracleHome, "install" + File.separator + "orabasetab");
        if (!tab.isFile()) {
            return "N/A";
        }
        try {
            for (String line : Files.readAllLines(tab.toPath())) {
                String[] fields = line.split(":");
                // Skips comment lines and needs the first field to equal the home path exactly; a
                // trailing separator on only one side gives no match, and then N/A.
                if (!line.startsWith("#") && fields.length > 1 && fields[0].equals(oracleHome)) {
                    return fields[1];
                }
            }
        } catch (IOException e) {
            return "N/A";
        }
        return "N/A";
    }

    /**
     * The release and Oracle base of a home, "N/A" where it does not tell.
     */
    public static final class OHDetails {

        private final String oraVersion;
        private final String oraBase;

        OHDetails(String oraVersion, String oraBase) {
            this.oraVersion = oraVersion;
            this.oraBase = oraBase;
        }

        public String getOraVersion() {
            return oraVersion;
        }

        public String getOraBase() {
            return oraBase;
        }
    }
}
