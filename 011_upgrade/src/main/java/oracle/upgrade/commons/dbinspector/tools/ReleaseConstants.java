/*
 * Turns a target database version string into a fixed set of release-dependent string values and
 * exposes them as a name-to-value map. The constructor pads and splits the version into five
 * components, rebuilds the full form, derives a five-part form and trims it one component at a
 * time down to the bare major. It then fills the remaining values from switch tables keyed on that
 * major. Assignment order in the constructor matters, because each calculate method reads fields
 * set before it. Majors other than 12, 18, 19 and 20 get an empty string for every table-driven
 * value.
 */
package oracle.upgrade.commons.dbinspector.tools;

import java.util.HashMap;
import java.util.Map;

import oracle.upgrade.commons.helpers.Utilities;

public class ReleaseConstants {
    /**
     * The five version forms below run from five components down to one; each is the previous one
     * with its last dot and the component after it cut off.
     */
    private final String C_ORACLE_HIGH_VERSION_4_DOTS;
    private final String C_ORACLE_HIGH_VERSION_3_DOTS;
    private final String C_ORACLE_HIGH_VERSION_2_DOTS;
    private final String C_ORACLE_HIGH_VERSION_1_DOT;
    private final String C_ORACLE_HIGH_VERSION_0_DOTS;
    private final String C_ORACLE_HIGH_VERSIONFULL;
    /**
     * Components of the padded target version, in order; padded trailing components are "0".
     */
    private final String C_ORACLE_HIGH_MAJ;
    private final String C_ORACLE_HIGH_RU;
    private final String C_ORACLE_HIGH_RUR;
    private final String C_ORACLE_HIGH_INC;
    private final String C_ORACLE_HIGH_NEXT;

    // Various values for plugins, dependent on release
    private final String C_APEX_VERSION_4_DOTS;
    private final String C_LTZ_CONTENT_VER;
    private final String C_UPGRADABLE_VERSIONS;
    private final String C_DEFAULT_PROCESSES;
    private final String C_MINIMUM_COMPATIBLE;
    private final String C_MAXIMUM_COMPATIBLE;
    private final String C_MIN_OPEN_CURSORS;

    /**
     * The order of assignments is required: calculateOracleHighVersion4 reads the five components,
     * and the table methods switch on C_ORACLE_HIGH_VERSION_0_DOTS, which would still be null if
     * they ran earlier, making the switch throw NullPointerException.
     */
    public ReleaseConstants(String targetVersion) {
        // Setup Oracle high version as 5 dot separated numbers, defaulting whatever is not set to 0
        String[] C_ORACLE_HIGH_VERSION = calculateOracleHighVersionFullArray(targetVersion);

        // Entity values for this high version
        C_ORACLE_HIGH_MAJ = C_ORACLE_HIGH_VERSION[0];
        C_ORACLE_HIGH_RU = C_ORACLE_HIGH_VERSION[1];
        C_ORACLE_HIGH_RUR = C_ORACLE_HIGH_VERSION[2];
        C_ORACLE_HIGH_INC = C_ORACLE_HIGH_VERSION[3];
        C_ORACLE_HIGH_NEXT = C_ORACLE_HIGH_VERSION[4];

        // Joins the five components with dots, so the full form has four separators even when the
        // target gave fewer components.
        C_ORACLE_HIGH_VERSIONFULL = C_ORACLE_HIGH_MAJ + "." + C_ORACLE_HIGH_RU + "." + C_ORACLE_HIGH_RUR + "." + C_ORACLE_HIGH_INC + "." + C_ORACLE_HIGH_NEXT;

        // Calculate higher major version with 4 dots down to 0 dots
        C_ORACLE_HIGH_VERSION_4_DOTS = calculateOracleHighVersion4();
        C_ORACLE_HIGH_VERSION_3_DOTS = C_ORACLE_HIGH_VERSION_4_DOTS.substring(0, C_ORACLE_HIGH_VERSION_4_DOTS.lastIndexOf("."));
        C_ORACLE_HIGH_VERSION_2_DOTS = C_ORACLE_HIGH_VERSION_3_DOTS.substring(0, C_ORACLE_HIGH_VERSION_3_DOTS.lastIndexOf("."));
        C_ORACLE_HIGH_VERSION_1_DOT = C_ORACLE_HIGH_VERSION_2_DOTS.substring(0, C_ORACLE_HIGH_VERSION_2_DOTS.lastIndexOf("."));
        C_ORACLE_HIGH_VERSION_0_DOTS = C_ORACLE_HIGH_VERSION_1_DOT.substring(0, C_ORACLE_HIGH_VERSION_1_DOT.lastIndexOf("."));

        // Apex + LTZ
        C_APEX_VERSION_4_DOTS = calculateAPEX();
        C_LTZ_CONTENT_VER = calculateLTZ();

        // Other values
        C_UPGRADABLE_VERSIONS = calculateUpgradeVersions();
        C_DEFAULT_PROCESSES = calculateDefaultProcesses();
        C_MINIMUM_COMPATIBLE = calculateMinimumCompatible();

        C_MAXIMUM_COMPATIBLE = calculateMaximumCompatible();
        C_MIN_OPEN_CURSORS = calculateMinOpenCursors();
    }

    /**
     * Builds a new map on each call, keyed by the field names, so callers can change the returned
     * map without touching this object's values; every value is a String, including the numeric
     * ones.
     */
    public Map<String, String> getReleaseConstants() {
        Map<String, String> releaseConstants = new HashMap<>();
        releaseConstants.put("C_ORACLE_HIGH_VERSIONFULL", C_ORACLE_HIGH_VERSIONFULL);
        releaseConstants.put("C_ORACLE_HIGH_MAJ", C_ORACLE_HIGH_MAJ);
        releaseConstants.put("C_ORACLE_HIGH_RU", C_ORACLE_HIGH_RU);
        releaseConstants.put("C_ORACLE_HIGH_RUR", C_ORACLE_HIGH_RUR);
        releaseConstants.put("C_ORACLE_HIGH_INC", C_ORACLE_HIGH_INC);
        releaseConstants.put("C_ORACLE_HIGH_NEXT", C_ORACLE_HIGH_NEXT);
        releaseConstants.put("C_ORACLE_HIGH_VERSION_4_DOTS", C_ORACLE_HIGH_VERSION_4_DOTS);
        releaseConstants.put("C_ORACLE_HIGH_VERSION_3_DOTS", C_ORACLE_HIGH_VERSION_3_DOTS);
        releaseConstants.put("C_ORACLE_HIGH_VERSION_2_DOTS", C_ORACLE_HIGH_VERSION_2_DOTS);
        releaseConstants.put("C_ORACLE_HIGH_VERSION_1_DOT", C_ORACLE_HIGH_VERSION_1_DOT);
        releaseConstants.put("C_ORACLE_HIGH_VERSION_0_DOTS", C_ORACLE_HIGH_VERSION_0_DOTS);

        releaseConstants.put("C_APEX_VERSION_4_DOTS", C_APEX_VERSION_4_DOTS);
        releaseConstants.put("C_LTZ_CONTENT_VER", C_LTZ_CONTENT_VER);
        releaseConstants.put("C_UPGRADABLE_VERSIONS", C_UPGRADABLE_VERSIONS);
        releaseConstants.put("C_DEFAULT_PROCESSES", C_DEFAULT_PROCESSES);
        releaseConstants.put("C_MINIMUM_COMPATIBLE", C_MINIMUM_COMPATIBLE);
        releaseConstants.put("C_MAXIMUM_COMPATIBLE", C_MAXIMUM_COMPATIBLE);
        releaseConstants.put("C_MIN_OPEN_CURSORS", C_MIN_OPEN_CURSORS);

        return releaseConstants;
    }

    /**
     * Appends ".0" once for each step from the value Utilities.occurs returns up to 4, then splits
     * on literal dots; the regex escape is needed because a bare dot matches any character. For
     * "19.3" and a return of 1, three pads give "19.3.0.0.0" and five elements. A return of 4 or
     * more adds nothing, and the constructor reads only the first five elements of whatever the
     * split gives.
     */
    private String[] calculateOracleHighVersionFullArray(String targetVersion) {
        int occurs = Utilities.occurs(targetVersion, '.');
        for (int i = occurs; i < 4; i++) {
            targetVersion = targetVersion + ".0";
        }
        return targetVersion.split("\\.");
    }

    /**
     * From major 18 on, only the major is kept and the rest zeroed, so "19.3" gives "19.0.0.0.0";
     * below 18 the first four components are kept and only the fifth is zeroed. Integer.parseInt
     * throws NumberFormatException if the major is not a plain integer.
     */
    private String calculateOracleHighVersion4() {
        if (Integer.parseInt(C_ORACLE_HIGH_MAJ) >= 18) {
            return C_ORACLE_HIGH_MAJ + ".0.0.0.0";
        }
        return C_ORACLE_HIGH_MAJ + "." + C_ORACLE_HIGH_RU + "." + C_ORACLE_HIGH_RUR + "." + C_ORACLE_HIGH_INC + ".0";
    }

    private String calculateAPEX() {
        // Keyed on the bare major only, so every update level of a release maps to the same value;
        // 19 and 20 share one entry here.
        switch (C_ORACLE_HIGH_VERSION_0_DOTS) {
            case "12":
                return "5.0.4.00.12";
            case "18":
                return "5.1.3.00.05";
            case "19":
                return "18.2.0.00.12";
            case "20":
                return "18.2.0.00.12";
            default:
                return "";
        }
    }

    private String calculateLTZ() {
        switch (C_ORACLE_HIGH_VERSION_0_DOTS) {
            case "12":
                // For 12.x versions of the DB
                return "26";
            case "18":
                // For 18.x versions of the DB
                return "31";
            case "19":
                // For 19.x versions of the DB
                return "32";
            case "20":
                // For 20.x version of the DB
                return "33";
            default:
                return "";
        }
    }

    private String calculateUpgradeVersions() {
        // Comma-separated list of source versions; the 18 and 19 entries appear as bare majors,
        // unlike the four-part older versions.
        switch (C_ORACLE_HIGH_VERSION_0_DOTS) {
            case "12":
                // For 12 database
                return "11.2.0.3,11.2.0.4,12.1.0.1,12.1.0.2";
            case "18":
                // For 18 database
                return "11.2.0.3,11.2.0.4,12.1.0.1,12.1.0.2,12.2.0.1";
            case "19":
                // For 19 database
                return "11.2.0.4,12.1.0.2,12.2.0.1,18";
            case "20":
                return "12.2.0.1,18,19";
            default:
                return "";
        }
    }

    /**
     * Ignores the target version and always returns the same value.
     */
    private String calculateDefaultProcesses() {
        // Remain static for all releases
        return "300";
    }

    /**
     * Only the 20 entry raises the minimum to "12.2.0"; 12, 18 and 19 share "11.2.0".
     */
    private String calculateMinimumCompatible() {
        switch (C_ORACLE_HIGH_VERSION_0_DOTS) {
            case "12":
                // For 12 database
                return "11.2.0";
            case "18":
                // For 18 database
                return "11.2.0";
            case "19":
                // For 19 database
                return "11.2.0";
            case "20":
                return "12.2.0";
            default:
                return "";
        }
    }

    /**
     * Each entry is the major followed by ".1.0", except 12, whose maximum is "12.2.0".
     */
    private String calculateMaximumCompatible() {
        switch (C_ORACLE_HIGH_VERSION_0_DOTS) {
            case "12":
                // For 12 database
                return "12.2.0";
            case "18":
                // For 18 database
                return "18.1.0";
            case "19":
                // For 19 database
                return "19.1.0";
            case "20":
                // For 20 database
                return "20.1.0";
            default:
                return "";
        }
    }

    /**
     * Like calculateDefaultProcesses, independent of the target version.
     */
    private String calculateMinOpenCursors() {
        // Remain static for all releases
        return "150";
    }
}
