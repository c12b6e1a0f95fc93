/*
 * Holds tool-wide values: platform facts that are read once when the class loads, and the ids of
 * errors.
 */
package oracle.upgrade.commons.context;

/**
 * Values shared by the whole tool.
 */
public final class Constants {

    /**
     * The platform's line separator, for example "\r\n" on Windows and "\n" elsewhere, so text
     * built with it differs by platform.
     */
    public static final String NEW_LINE = System.lineSeparator();

    /**
     * Read once when the class loads. A later change in the processors the JVM can use is not
     * seen.
     */
    public static final int CPU_CORES = Runtime.getRuntime().availableProcessors();

    public static final String FILE_SEP = java.io.File.separator;

    /**
     * True when the JVM's os.name property starts with "Windows", for example "Windows 10".
     */
    public static final boolean IS_WINDOWS = System.getProperty("os.name").startsWith("Windows");

    /*
     * Error ids: an AutoUpgException message is the id, then "#" and details. The texts are the
     * message keys of the same name.
     */
    public static final String ERROR1312 = "ERROR1312";
    public static final String ERROR1313 = "ERROR1313";
    public static final String ERROR1316 = "ERROR1316";
    public static final String ERROR1317 = "ERROR1317";
    public static final String ERROR1318 = "ERROR1318";
    public static final String ERROR1400 = "ERROR1400";
    public static final String ERROR1401 = "ERROR1401";
    public static final String ERROR1500 = "ERROR1500";
    public static final String ERROR1509 = "ERROR1509";
    public static final String ERROR1511 = "ERROR1511";
    public static final String ERROR1516 = "ERROR1516";
    public static final String ERROR1517 = "ERROR1517";
    public static final String ERROR3000 = "ERROR3000";
    public static final String ERROR3001 = "ERROR3001";
    public static final String ERROR3003 = "ERROR3003";
    public static final String ERROR3004 = "ERROR3004";
    public static final String ERROR3005 = "ERROR3005";
    public static final String ERROR3006 = "ERROR3006";
    public static final String ERROR3007 = "ERROR3007";
    public static final String ERROR3100 = "ERROR3100";
    public static final String ERROR3102 = "ERROR3102";
    public static final String ERROR3103 = "ERROR3103";

    /**
     * Has no instances; only the static values are used.
     */
    private Constants() {
    }
}
