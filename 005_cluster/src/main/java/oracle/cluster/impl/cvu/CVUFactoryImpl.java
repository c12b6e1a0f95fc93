package oracle.cluster.impl.cvu;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Creates the resource of the cluster verification utility (CVU), which checks the cluster on a schedule.
 */
public class CVUFactoryImpl {

    private static final CVUFactoryImpl s_instance = new CVUFactoryImpl();

    public static CVUFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * @param force replaces a resource that is already registered
     */
    public void createCVU(Version ver, boolean force) throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.cvu", ResourceType.CVU.NAME, ver, force);
    }
}
