package oracle.upgrade.commons.pojos.tracing;

/**
 * The stages of a job, in the order they run.
 */
public enum Stage {
    SETUP, PREUPGRADE, PRECHECKS, GRP, PREFIXUPS, DRAIN, DBUPGRADE, POSTCHECKS, POSTFIXUPS, POSTUPGRADE,
    NONCDBTOPDB;

    public int getVal() {
        return ordinal();
    }

    /**
     * True for the stages that run after the database upgrade, against the target home.
     */
    public boolean isPost() {
        return name().startsWith("POST");
    }
}
