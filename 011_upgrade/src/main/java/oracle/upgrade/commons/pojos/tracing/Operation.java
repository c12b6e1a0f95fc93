package oracle.upgrade.commons.pojos.tracing;

/**
 * What a job is doing inside its stage.
 */
public enum Operation {
    PREPARING, EXECUTING
}
