package oracle.upgrade.autoupgrade.dispatcher.helper;

/**
 * Keys of a job's context that its steps share.
 */
public enum ContextValues {
    /** "y" when the database is a RAC database. */
    rac
}
