package oracle.cluster.database;

/**
 * An option of a database start.
 */
public interface StartOptions {
}
