package oracle.cluster.nodeapps;

/**
 * The kinds of listener resource: a database listener, the listener of the ASM network and the
 * listener of the management database.
 */
public enum ListenerType
{
  LISTENER,
  ASM_LISTENER,
  MGMT_LISTENER
}
