package oracle.cluster.impl.cha;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the resource of the cluster health advisor (CHA).
 */
public class CHAFactoryImpl {

    private static final CHAFactoryImpl s_instance = new CHAFactoryImpl();

    public static CHAFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * @param force replaces a resource that is already registered
     */
    public void createCHA(Version ver, boolean force) throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.chad", ResourceType.CHAD.NAME, ver, force);
    }
}
