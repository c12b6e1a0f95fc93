package oracle.upgrade.commons.errors;

/**
 * Raised when a job was asked to stop.
 */
public class JobAbortRequest extends Exception {

    private static final long serialVersionUID = 1L;
}
