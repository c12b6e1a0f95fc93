/*
 * Makes sure the database is running for the conversion. A database that is already OPEN or
 * OPEN_MIGRATE is left as it is; otherwise it is opened for upgrade in root only, using the
 * during-upgrade pfile under the temp path.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.io.File;
import java.nio.file.Paths;

import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.pojos.DBStatus;

public class StartDB extends AbstractNonCDBToPDB {

    private final File duringUpgPFile;

    public StartDB(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
        // The pfile name comes from the SID through PFileScope.DURING_UPGRADE; this code does not
        // check that the file exists.
        final String pfileName = PFileScope.DURING_UPGRADE.getFileName(upgcfg.getSID());
        this.duringUpgPFile = Paths.get(nonCDBToPDBProperties.getTempPath(), pfileName).toFile();
    }

    @Override
    public void action() throws AutoUpgException {
        updateMessageAndDetails(lang.txt("STARTDB_STARTING_MSG"), lang.txt("STARTDB_STARTING"));
        upgLogger.info(lang.entxt("STARTDB_STARTING"));

        final Database db = getDatabase();
        final DBStatus dbStatus = db.getDbStatus();

        if ( dbStatus == DBStatus.OPEN || dbStatus == DBStatus.OPEN_MIGRATE ) {
            upgLogger.info(lang.entxt("STARTDB_ALREADY_OPEN"));
        } else {
            final int startStatus = db.dbOpenForUpgradeRootOnly(duringUpgPFile.getAbsolutePath());
            // Only a return value of 1 counts as failure and raises ERROR3006; any other value
            // carries on to the end message.
            if ( startStatus == 1 ) {
                throw new AutoUpgException(Constants.ERROR3006);
            }
        }

        updateMessage(lang.txt("STARTDB_END"));
        upgLogger.info(lang.entxt("STARTDB_END"));
    }
}
