package oracle.upgrade.commons.context;

/**
 * Values shared by the whole tool.
 */
public final class Constants {

    public static final String NEW_LINE = System.lineSeparator();

    public static final int CPU_CORES = Runtime.getRuntime().availableProcessors();

    public static final String FILE_SEP = java.io.File.separator;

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

    private Constants() {
    }
}
