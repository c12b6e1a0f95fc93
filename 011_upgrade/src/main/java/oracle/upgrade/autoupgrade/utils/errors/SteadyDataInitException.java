package oracle.upgrade.autoupgrade.utils.errors;

/**
 * The facts of the database that the checks need could not be read.
 */
public class SteadyDataInitException extends AutoUpgException {

    private static final long serialVersionUID = 1L;
}
