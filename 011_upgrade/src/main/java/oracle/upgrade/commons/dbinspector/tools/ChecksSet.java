package oracle.upgrade.commons.dbinspector.tools;

/**
 * The tool a set of checks runs for.
 */
public enum ChecksSet {
    AUTOUPGRADE, PREUPGRADE
}
