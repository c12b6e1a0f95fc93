/*
 * Checks the source database at SETUP. checkDB accepts OPEN READ WRITE as it is found. For any
 * other state it tries to open the database read-write and then judges the state read back from
 * the database.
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
 * Fixups and deploy change the source database, so it must be open read-write; one that is not is
 * opened so, and kept when that works.
 */
class FixDepValidations extends AbstractValidations {

    FixDepValidations(DeployMode deployMode, UpgradeConfig uc, UpgLogger logger) {
        super(uc, logger, deployMode, Database.useSource(logger, uc, Stage.SETUP.name()));
    }

    @Override
    boolean checkDB(DBStatus dbStatus, DBOpenMode openMode) {
        // Judges the state as it was read before this call.
        if (isDBInProperState(dbStatus, openMode)) {
            return true;
        }
        openDBinReadWrite(dbStatus, openMode);
        // Reads the state again, because the arguments predate the open attempt; false when the
        // open did not reach OPEN READ WRITE.
        return isDBInProperState(database.getDbStatus(), database.getDbOpenMode());
    }

    @Override
    List<DBStatus> desiredDBStatus() {
        return Collections.singletonList(DBStatus.OPEN);
    }

    @Override
    List<DBOpenMode> desiredDBOpenMode() {
        return Collections.singletonList(DBOpenMode.READ_WRITE);
    }
}
