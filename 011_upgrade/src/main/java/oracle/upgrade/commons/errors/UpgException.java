package oracle.upgrade.commons.errors;

/**
 * A failure of an upgrade step.
 */
public class UpgException extends Exception {

    private static final long serialVersionUID = 1L;

    public UpgException(String message) {
        super(message);
    }
}
