package oracle.upgrade.autoupgrade.utils.errors;

/**
 * A failure that ends a job's stage. The message is an error id, e.g. "ERROR1316", then "#" and
 * details.
 */
public class AutoUpgException extends Exception {

    private static final long serialVersionUID = 1L;

    public AutoUpgException() {
        super();
    }

    public AutoUpgException(String message) {
        super(message);
    }
}
