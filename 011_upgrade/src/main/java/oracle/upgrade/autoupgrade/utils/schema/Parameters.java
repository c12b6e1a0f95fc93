package oracle.upgrade.autoupgrade.utils.schema;

/**
 * Keys of a job's context.
 */
public enum Parameters {
    /** The checklist file of the job's checks. */
    CHECKLIST("checklist");

    private final String val;

    Parameters(String val) {
        this.val = val;
    }

    public String val() {
        return val;
    }
}
