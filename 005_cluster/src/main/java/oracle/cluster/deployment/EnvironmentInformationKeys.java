/*
 * Names keys for environment information and flags each as global or not: the first nine constants
 * pass true, and every later one takes the no-argument constructor, which delegates false.
 */
package oracle.cluster.deployment;

public enum EnvironmentInformationKeys {

    /**
     * Global dictionary keys
     */
    BM_CLOUD(true),
    EXA_CS(true),
    VM_CLOUD(true),
    YODABMC(true),
    ORACLE_CLOUD(true),
    ONPREM(true),
    ODA_SYS(true),
    ENGINEERED_SYS(true),
    EXADATA_SYS(true),
    // All these below are non-global keys
    ODA_TYPE,
    AFD_SUP,
    AFD_SUP_CONF_CRS_HOME,
    AFD_INS,AFD_LOAD,
    ACFSD_SUP,
    ACFSD_SUP_CONF_CRS_HOME,
    ACFSD_INS,ACFSD_LOAD,
    CLUSTER_CLASS;

    /**
     * Each constructor path assigns this field, so the false initializer never decides the result
     * of isGlobal().
     */
    private boolean m_global = false;

    EnvironmentInformationKeys(boolean global){
        this.m_global=global;
    }
    EnvironmentInformationKeys(){
        this(false);
    }

    public boolean  isGlobal(){
        return m_global;
    }

}
