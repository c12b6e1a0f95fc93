package oracle.upgrade.autoupgrade.dispatcher.helper;

import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * What a step of a job works with: its database entry, log, job id and database instance.
 */
public class DispatcherHelper {

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final int jobId;
    private final Database db;

    public DispatcherHelper(UpgradeConfig uc, UpgLogger logger, int jobId, Database db) {
        this.uc = uc;
        this.logger = logger;
        this.jobId = jobId;
        this.db = db;
    }

    public UpgradeConfig getUc() {
        return uc;
    }

    public UpgLogger getLogger() {
        return logger;
    }

    public int getJobId() {
        return jobId;
    }

    public Database getDb() {
        return db;
    }
}
