package oracle.cluster.impl.crs;

/**
 * Literals of the cluster resource model: attribute names (name()) and the text they stand for
 * in resource names, types and values (toString()).
 */
public enum ResourceLiterals {
    TYPE("type"),
    NETWORK("network"),
    ASM("asm"),
    ASM_TYPE("ora.asm.type"),
    LISTENER("LISTENER"),
    MGMTLSNR("MGMTLSNR"),
    CRS_HOME_VALUE("%CRS_HOME%"),
    CLUSTER_VIP("cluster_vip"),
    NET("net"),
    MGMTDB_INST_NAME("-MGMTDB"),
    AT("@"),
    PLUS("+"),
    PATHSEP("/"),
    LINESEP(System.lineSeparator());

    private final String m_literal;

    ResourceLiterals(String literal) {
        m_literal = literal;
    }

    @Override
    public String toString() {
        return m_literal;
    }
}
