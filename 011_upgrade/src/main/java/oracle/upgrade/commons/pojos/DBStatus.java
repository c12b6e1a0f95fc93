package oracle.upgrade.commons.pojos;

/**
 * The status of a database instance.
 */
public enum DBStatus {
    OPEN, OPEN_MIGRATE, CLOSED;

    /**
     * The value as the dictionary shows it, e.g. "OPEN MIGRATE".
     */
    public String getColumnVal() {
        return name().replace('_', ' ');
    }
}
