/*
 * Checks the database started from the target home at SETUP. Unlike the fixup and deploy checks,
 * it never tries to change the state: only OPEN_MIGRATE with READ_WRITE passes.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import java.util.Collections;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Upgrade mode finds the database started for the upgrade from the target home.
 */
class UpgradeValidations extends AbstractValidations {

    UpgradeValidations(DeployMode deployMode, UpgradeConfig uc, UpgLogger logger) {
        super(uc, logger, deployMode, Database.useTarget(logger, uc, Stage.SETUP.name()));
    }

    @Override
    boolean checkDB(DBStatus dbStatus, DBOpenMode openMode) {
        // No attempt to open: any other state fails the check.
        return isDBInProperState(dbStatus, openMode);
    }

    @Override
    List<DBStatus> desiredDBStatus() {
        // OPEN_MIGRATE is the state of a database opened in upgrade mode.
        return Collections.singletonList(DBStatus.OPEN_MIGRATE);
    }

    @Override
    List<DBOpenMode> desiredDBOpenMode() {
        return Collections.singletonList(DBOpenMode.READ_WRITE);
    }
}
