package oracle.cluster.database;

import oracle.cluster.common.SoftwareModuleException;

/**
 * A database that the cluster stack manages.
 */
public interface Database {

    boolean isRunning() throws SoftwareModuleException;
}
