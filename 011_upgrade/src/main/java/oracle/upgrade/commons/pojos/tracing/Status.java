package oracle.upgrade.commons.pojos.tracing;

/**
 * The state of the current operation of a job.
 */
public enum Status {
    RUNNING, FINISHED, FAILED, ABORTED
}
