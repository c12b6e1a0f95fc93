/*
 * Registers the cluster's ora.cdp resource through CRSFactoryImpl.addResource, using one shared
 * instance that is built when the class loads.
 */
package oracle.cluster.cdp;

import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceType;
import oracle.cluster.util.AlreadyExistsException;

/**
 * Creates the CDP resource of the cluster.
 */
public class CdpFactory {

    private static final CdpFactory s_instance = new CdpFactory();

    public static CdpFactory getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    public void createCdp() throws AlreadyExistsException, SoftwareModuleException {
        // There is no version, no attributes and no force, so a registered ora.cdp ends in
        // AlreadyExistsException.
        CRSFactoryImpl.addResource("ora.cdp", ResourceType.CDP.NAME, null, false);
    }
}
