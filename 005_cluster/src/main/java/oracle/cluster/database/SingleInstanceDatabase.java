package oracle.cluster.database;

import java.util.List;

import oracle.cluster.asm.DiskGroup;
import oracle.cluster.crs.RelocateException;
import oracle.cluster.server.Node;
import oracle.cluster.server.ServerGroup;
import oracle.cluster.server.ServerGroupException;
import oracle.cluster.util.AlreadyRunningException;
import oracle.cluster.util.NotExistsException;
import oracle.cluster.util.NotRunningException;

/**
 * SingleInstanceDatabase represents a single instance database in Oracle Clusterware configuration.
 */
public interface SingleInstanceDatabase extends Database {

    /**
     * Returns the disk groups associated with this database. Any failed management operation
     * surfaces as DatabaseException.
     */
    List<DiskGroup> diskGroups() throws DatabaseException;

    /**
     * Sets the disk groups for this database. This is the write counterpart of diskGroups(), and
     * failure is reported as DatabaseException.
     */
    void setDiskGroups(List<DiskGroup> diskGroups) throws DatabaseException;

    /**
     * Takes a list of nodes despite the singular parameter name. This is the write counterpart of
     * getNodes(), which may return an empty list.
     */
    void setNodes(List<Node> node) throws DatabaseException;

    // ======== Server group ========
    ServerGroup serverGroup() throws NotExistsException, ServerGroupException;

    /**
     * Declares the same exceptions as serverGroup(). Because NotExistsException is a separate type
     * from ServerGroupException, callers can tell a missing group apart from a failed lookup.
     */
    ServerGroup getServerGroup() throws NotExistsException, ServerGroupException;

    // ======== Start/Stop/Status ========

    /**
     * Gets the node where this local single instance managed resource will start.
     *
     * @return node the corresponding node object
     * @throws DatabaseException if database management operation fails
     */
    Node getNode() throws DatabaseException;

    /**
     * Starts the local single instance managed resource with the given node and start options.
     *
     * @param options   options to start database
     * @throws AlreadyRunningException if the local single instance managed resource has already run
     * @throws DatabaseException       if database management operation fails
     */
    void start(Node node,List<StartOptions> options) throws AlreadyRunningException, DatabaseException;

    /**
     * Starts the local single instance managed resource on the given node.
     *
     * @throws AlreadyRunningException if the local single instance managed resource has already run
     * @throws DatabaseException       if database management operation fails
     */
    void start(Node node) throws AlreadyRunningException, DatabaseException;

    /**
     * Gets a list of target nodes where this database managed resource will run.  As returned, this list may be empty.
     *
     * @return {@code List<Node>} the returned list of nodes targeted for this managed resource
     * @throws DatabaseException if database management operation fails
     */
    List<Node> getNodes() throws DatabaseException;

    // ======== relocate ========

    /**
     * Relocates the local single instance managed resource to the given node.
     *
     * @param node the destination node the local single managed resource will be relocated to
     * @throws NotRunningException if the local single instance managed resource is not running
     */
    void relocateTo(Node node) throws NotRunningException, RelocateException;
}
