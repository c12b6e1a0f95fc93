package oracle.upgrade.commons.io;

/**
 * Which of the job's three parameter files: as before the upgrade, for the upgrade itself, or for
 * after it. The file of a SID is named by its prefix, e.g. "during_upgrade_pfile_DB19.ora".
 */
public enum PFileScope {
    BEFORE_UPGRADE, DURING_UPGRADE, AFTER_UPGRADE;

    public String getFileNamePrefix() {
        return name().toLowerCase() + "_pfile_";
    }

    public String getFileName(String sid) {
        return getFileNamePrefix() + sid + ".ora";
    }
}
