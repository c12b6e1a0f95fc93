/*
 * Analyze-mode validation against the source database. The root or non-CDB passes when it is OPEN
 * in read-write, read-only or read-only-with-apply mode, and a read-only mode is only noted in the
 * log. PDBs that are not OPEN are dropped from the list instead of being reopened.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

class AnalyzeValidations extends AbstractValidations {

    AnalyzeValidations(DeployMode deployMode, UpgradeConfig uc, UpgLogger logger) {
        super(uc, logger, deployMode, Database.useSource(logger, uc, Stage.SETUP.name()));
    }

    @Override
    public boolean checkDB(DBStatus dbStatus, DBOpenMode openMode) {
        if (openMode.isReadOnly()) {
            logger.info(lang.entxt("JS_35", uc.getSID(), openMode, mode.name()));
        }
        return isDBInProperState(dbStatus, openMode);
    }

    @Override
    public void executeModeRules(Iterator<String> iteratorPdbs, String conName, DBStatus pdbStatus, DBOpenMode pdbOpenMode) {
        boolean isPDBOpenInCorrectMode = desiredDBStatus().contains(pdbStatus);
        if (!isPDBOpenInCorrectMode) {
            removePDB(iteratorPdbs, conName, pdbOpenMode);
        }
    }

    @Override
    List<DBStatus> desiredDBStatus() {
        return Collections.singletonList(DBStatus.OPEN);
    }

    @Override
    List<DBOpenMode> desiredDBOpenMode() {
        return Arrays.asList(DBOpenMode.READ_WRITE, DBOpenMode.READ_ONLY, DBOpenMode.READ_ONLY_WITH_APPLY);
    }
}
