package oracle.upgrade.commons.pojos;

import java.util.Objects;

public class Component {
    // cid & cname same as ones from dba_registry

    private String cid;
    private String cname;
    private String version;
    private String status;
    private long numSchema;
    private String schema;
    private String def_ts;
    private String script_file;
    private boolean processed;
    private boolean install;
    // sum of all KBs used by the component in SYSTEM
    private long sys_kbytes;
    // sum of all KBs used by the component in SYSAUX
    private long sysaux_kbytes;
    // sum of all KBs used by the component in the component's default TS
    private long def_ts_kbytes;
    // sum of all KBs used by component, to be installed in SYSTEM
    private long ins_sys_kbytes;
    // sum of all KBs used by component, to be installed in default TS
    private long ins_def_kbytes;
    // sum of all KBs determined as archivelog-size
    private long archivelog_kbytes;
    // sum of all KBs determined as flashback-log-size
    private long flashbacklog_kbytes;
    // sum of all KBs used by the component's schemas in PDBs
    private long pdb_archivelog_kb;

    /**
     * Private, so instances come only from the two factories below. cid, cname, script_file and
     * every KB figure except ins_def_kbytes have no setter and keep their constructed values.
     */
    private Component(String cid, String cname, String version, String status,
            long numSchema, String schema, String def_ts, String script_file,
            boolean processed, boolean install, long sys_kbytes,
            long sysaux_kbytes, long def_ts_kbytes, long ins_sys_kbytes,
            long ins_def_kbytes, long archivelog_kbytes,
            long flashbacklog_kbytes, long pdb_archivelog_kb) {
        this.cid = cid;
        this.cname = cname;
        this.version = version;
        this.status = status;
        this.numSchema = numSchema;
        this.schema = schema;
        this.def_ts = def_ts;
        this.script_file = script_file;
        this.processed = processed;
        this.install = install;
        this.sys_kbytes = sys_kbytes;
        this.sysaux_kbytes = sysaux_kbytes;
        this.def_ts_kbytes = def_ts_kbytes;
        this.ins_sys_kbytes = ins_sys_kbytes;
        this.ins_def_kbytes = ins_def_kbytes;
        this.archivelog_kbytes = archivelog_kbytes;
        this.flashbacklog_kbytes = flashbacklog_kbytes;
        this.pdb_archivelog_kb = pdb_archivelog_kb;
    }

    /**
     * Holds only the identity. Every other string is empty, both flags are false and all KB
     * figures are 0, so size sums over such components add nothing.
     */
    public static Component newMicroInstance(String cid, String cname) {
        return new Component(cid, cname, "", "", 0, "",
                "", "", false, false, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    /**
     * Arguments are positional and many share a type. A swapped long or String still compiles, so
     * keep this order matched with the constructor.
     */
    public static Component newFullInstance(String cid, String cname,
            String version, String status, long numSchema, String schema,
            String def_ts, String script_file, boolean processed,
            boolean install, long sys_kbytes, long sysaux_kbytes,
            long def_ts_kbytes, long ins_sys_kbytes, long ins_def_kbytes,
            long archivelog_kbytes, long flashbacklog_kbytes,
            long pdb_archivelog_kb) {
        return new Component(cid, cname, version, status, numSchema, schema,
                def_ts, script_file, processed, install, sys_kbytes,
                sysaux_kbytes, def_ts_kbytes, ins_sys_kbytes, ins_def_kbytes,
                archivelog_kbytes, flashbacklog_kbytes, pdb_archivelog_kb);
    }

    public String getCname() {
        return cname;
    }

    public String getScript_file() {
        return script_file;
    }

    public long getSys_kbytes() {
        return sys_kbytes;
    }

    public long getSysaux_kbytes() {
        return sysaux_kbytes;
    }

    public long getDef_ts_kbytes() {
        return def_ts_kbytes;
    }

    public long getIns_sys_kbytes() {
        return ins_sys_kbytes;
    }

    public long getIns_def_kbytes() {
        return ins_def_kbytes;
    }

    public long getArchivelog_kbytes() {
        return archivelog_kbytes;
    }

    public long getFlashbacklog_kbytes() {
        return flashbacklog_kbytes;
    }

    public long getPDB_archivelog_kb() {
        return pdb_archivelog_kb;
    }

    public String getCid() {
        return cid;
    }

    public String getVersion() {
        return version;
    }

    public String getStatus() {
        return status;
    }

    public String getSchema() {
        return schema;
    }

    public String getDef_ts() {
        return def_ts;
    }

    public boolean isProcessed() {
        return processed;
    }

    public boolean isInstall() {
        return install;
    }

    public long getNumSchema() {
        return numSchema;
    }

    public void setIns_def_kbytes(long ins_def_kbytes) {
        this.ins_def_kbytes = ins_def_kbytes;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setNumSchema(long numSchema) {
        this.numSchema = numSchema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setDef_ts(String def_ts) {
        this.def_ts = def_ts;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }

    public void setProcessed(boolean processed) {
        this.processed = processed;
    }

    @Override
    public String toString() {
        // Id and name separated by one space, e.g. "A B" for cid A and cname B.
        return cid + " " + cname;
    }

    @Override
    public boolean equals(Object another) {
        // Also covers null, since instanceof is false for null.
        if (!(another instanceof Component)) {
            return false;
        }
        Component aComp = (Component) another;
        // Only cid is compared; cname, sizes and flags are ignored. A null cid on this side throws
        // NullPointerException.
        return this.getCid().equals(aComp.getCid());

    }

    @Override
    public int hashCode() {
        // Only cid is hashed, matching equals; a null cid hashes as 0, so this never throws.
        return Objects.hashCode(this.getCid());
    }

}
