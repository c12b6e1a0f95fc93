package oracle.upgrade.commons.context;

/**
 * Values shared by the whole tool.
 */
public final class Constants {

    public static final String NEW_LINE = System.lineSeparator();

    public static final int CPU_CORES = Runtime.getRuntime().availableProcessors();

    private Constants() {
    }
}
