package oracle.upgrade.commons.io;

/**
 * Which of the job's three parameter files: as before the upgrade, for the upgrade itself, or for
 * after it.
 */
public enum PFileScope {
    BEFORE_UPGRADE, DURING_UPGRADE, AFTER_UPGRADE
}
