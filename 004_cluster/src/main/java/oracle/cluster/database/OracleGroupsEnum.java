package oracle.cluster.database;

/**
 * The operating system groups that hold database and storage administration privileges.
 */
public enum OracleGroupsEnum
{
  OSDBA, OSOPER, OSASM
}
