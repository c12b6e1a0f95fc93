package oracle.cluster.impl.oc4j;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the resource of the quality of service management server (QOSM), an OC4J
 * application.
 */
public class OC4JFactoryImpl {

    private static final OC4JFactoryImpl s_instance = new OC4JFactoryImpl();

    public static OC4JFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * @param force replaces a resource that is already registered
     */
    public void createOC4J(Version ver, boolean force) throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.qosmserver", ResourceType.QOSMServer.NAME, ver, force);
    }
}
