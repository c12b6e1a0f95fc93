package oracle.upgrade.autoupgrade.utils.pojos;

/**
 * Tunables of the program, with their values.
 */
public enum SysParameter {
    /** How many heartbeats a long statement may miss; at least 4. */
    HEARTBEAT_HEARTBEAT_RETRIES("10");

    private final String defaultValue;

    SysParameter(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public String getDefaultValue() {
        return defaultValue;
    }
}
