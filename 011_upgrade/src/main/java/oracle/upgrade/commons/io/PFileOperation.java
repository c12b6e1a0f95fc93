package oracle.upgrade.commons.io;

/**
 * How a fixup changes a parameter file.
 */
public enum PFileOperation {
    UPDATE_OR_ADD
}
