package oracle.upgrade.commons.pojos;

/**
 * The open mode of a database or container; MOUNTED when it is not open.
 */
public enum DBOpenMode {
    READ_WRITE, READ_ONLY, READ_ONLY_WITH_APPLY, MOUNTED;

    public boolean isReadOnly() {
        return this != READ_WRITE;
    }

    /**
     * The value as the dictionary shows it, e.g. "READ WRITE".
     */
    public String getColumnVal() {
        return name().replace('_', ' ');
    }
}
