package oracle.upgrade.commons.pojos.tracing;

import oracle.upgrade.autoupgrade.utils.pojos.Directories;

/**
 * The stages of a job, in the order they run, each with the folder of its files (the job's own
 * folder for a stage that has none).
 */
public enum Stage {
    SETUP(Directories.JOB_DIRECTORY), PREUPGRADE(Directories.JOB_DIRECTORY),
    PRECHECKS(Directories.PRECHECKS_DIR), GRP(Directories.JOB_DIRECTORY), PREFIXUPS(Directories.PREFIXUPS_DIR),
    DRAIN(Directories.JOB_DIRECTORY), DBUPGRADE(Directories.DBUPGRADE_DIR), POSTCHECKS(Directories.POSTCHECKS_DIR),
    POSTFIXUPS(Directories.POSTFIXUPS_DIR), POSTUPGRADE(Directories.POSTUPGRADE_DIR),
    NONCDBTOPDB(Directories.NONCDB_TO_PDB_DIR);

    private final Directories directory;

    Stage(Directories directory) {
        this.directory = directory;
    }

    public int getVal() {
        return ordinal();
    }

    /**
     * True for the stages that run after the database upgrade, against the target home.
     */
    public boolean isPost() {
        return name().startsWith("POST");
    }

    public Directories getDirectory() {
        return directory;
    }
}
