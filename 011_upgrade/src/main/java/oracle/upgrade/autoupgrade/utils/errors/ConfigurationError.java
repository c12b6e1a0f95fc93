package oracle.upgrade.autoupgrade.utils.errors;

/**
 * A setting of the configuration that cannot be used; its message says which and why.
 */
public class ConfigurationError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public ConfigurationError(String message) {
        super(message);
    }
}
