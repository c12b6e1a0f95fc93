package oracle.cluster.impl.asm;

import oracle.cluster.asm.ASM;
import oracle.cluster.asm.ASMException;
import oracle.cluster.asm.ASMFactory;
import oracle.cluster.common.SoftwareModuleException;
import oracle.cluster.crs.CRSException;
import oracle.cluster.crs.CRSResource;
import oracle.cluster.impl.crs.CRSFactoryImpl;
import oracle.cluster.impl.crs.ResourceLiterals;
import oracle.cluster.resources.PrCnMsgID;
import oracle.cluster.util.AlreadyExistsException;
import oracle.cluster.util.NotExistsException;
import oracle.ops.mgmt.cluster.Version;

/**
 * Creates and finds the resource of the cluster's ASM instances (ora.asm).
 */
public class ASMFactoryImpl implements ASMFactory {

    private static final ASMFactoryImpl s_instance = new ASMFactoryImpl();

    public static ASMFactoryImpl getInstance() throws SoftwareModuleException {
        return s_instance;
    }

    /**
     * @param pwFile the password file, such as +DATA/orapwASM
     * @param backupPwFile the backup of the password file
     * @param spfile the server parameter file, or null
     * @param cardinality how many ASM instances run, or a negative number for the default
     * @param force replaces a resource that is already registered
     */
    public void createClusterASM(String pwFile, String backupPwFile, String spfile, int cardinality, Version ver, boolean force)
            throws AlreadyExistsException, SoftwareModuleException {
        CRSFactoryImpl.addResource("ora.asm", ResourceLiterals.ASM_TYPE.toString(), ver, force, "PWFILE=" + pwFile, "PWFILE_BACKUP=" + backupPwFile,
            spfile == null ? null : "SPFILE=" + spfile, cardinality < 0 ? null : "CARDINALITY=" + cardinality);
    }

    @Override
    public ASM getASM() throws NotExistsException, ASMException {
        try {
            if (!CRSFactoryImpl.isRegistered("ora.asm")) {
                throw new NotExistsException(PrCnMsgID.RESOURCE_NOT_FOUND, "ora.asm");
            }
        } catch (CRSException e) {
            throw new ASMException(e);
        }
        return new ASM(new CRSResource("ora.asm"));
    }
}
