package oracle.cluster.database;

/**
 * A database that the cluster stack manages.
 */
public interface Database {
}
