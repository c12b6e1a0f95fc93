package oracle.cluster.database;

/**
 * How a database instance is shut down.
 */
public enum StopOptions
{
  NORMAL, TRANSACTIONAL, IMMEDIATE, ABORT
}
