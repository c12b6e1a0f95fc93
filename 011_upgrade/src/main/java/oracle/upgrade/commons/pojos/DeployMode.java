package oracle.upgrade.commons.pojos;

/**
 * The mode a job runs in.
 */
public enum DeployMode {
    ANALYZE, FIXUPS, DEPLOY, UPGRADE
}
