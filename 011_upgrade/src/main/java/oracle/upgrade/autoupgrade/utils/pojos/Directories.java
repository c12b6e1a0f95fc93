package oracle.upgrade.autoupgrade.utils.pojos;

/**
 * The folders of a job, each kept in its UpgradeConfig under the constant's name. STATUS_DIR is
 * the program's, under the global log folder; TEMP_DIR (the parameter files) is the database's,
 * &lt;log_dir&gt;/&lt;sid&gt;/temp; the others are under the job's folder &lt;log_dir&gt;/&lt;sid&gt;/&lt;job id&gt;.
 */
public enum Directories {
    JOB_DIRECTORY(""), STATUS_DIR("status"), TEMP_DIR("temp"), PRECHECKS_DIR("prechecks"),
    PREFIXUPS_DIR("prefixups"), DBUPGRADE_DIR("dbupgrade"), POSTCHECKS_DIR("postchecks"),
    POSTFIXUPS_DIR("postfixups"), POSTUPGRADE_DIR("postupgrade"), NONCDB_TO_PDB_DIR("noncdbtopdb");

    private final String folder;

    Directories(String folder) {
        this.folder = folder;
    }

    public String getFolder() {
        return folder;
    }
}
