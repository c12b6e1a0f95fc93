/*
 * Sets up handling of the COMPATIBLE parameter for the source database after upgrade. The
 * constructor builds a PFileManager over the after-upgrade pfile in the temp path. It also builds
 * a DbCreateSpFile that uses the original database's SQL connection and an error checker. The
 * private helpers can change COMPATIBLE in that pfile, open the database with it, and create an
 * spfile from it. action() itself only throws IllegalStateException.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.io.File;
import java.nio.file.Paths;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Collectors;

import oracle.upgrade.autoupgrade.dbupgrade.DbCreateSpFile;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.errors.CheckForErrors;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.io.PFileManager;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.sql.ExecuteSql;

public class ChangeCompatible extends AbstractNonCDBToPDB {
    private final File afterUpgPFile;
    private final PFileManager manager;
    private final DbCreateSpFile dbCreateSpFile;
    private final String COMPATIBLE = "compatible";

    public ChangeCompatible(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
        ExecuteSql executeSql = getExecuteSql(false);
        CheckForErrors checkForErrors = new CheckForErrors(this.upgcfg.getTargetHome(),
                this.upgcfg.getSID(), upgLogger, this.upgcfg.getDbName(),
                ManageStatus.getInstance(),
                nonCDBToPDBProperties.getStage().name());

        String pfileName = PFileScope.AFTER_UPGRADE.getFileName(this.upgcfg.getSID());
        this.afterUpgPFile =  Paths.get(nonCDBToPDBProperties.getTempPath(), pfileName).toFile();
        this.manager =  PFileManager.newInstanceWithoutInstanceName(this.afterUpgPFile, upgLogger);
        // The spfile creator works against the original database, with a message queue bounded at
        // 2048 entries.
        this.dbCreateSpFile = new DbCreateSpFile(this.upgcfg, this.upgLogger, executeSql,
                checkForErrors, new ArrayBlockingQueue<>(2048));
    }

    @Override
    public void action() throws AutoUpgException {
        throw new IllegalStateException();
    }

    private void changeCompatValueInPFile() throws AutoUpgException {
        String targetCompatible = "12.2.0";
        try {
            if (getCompatValue().equals("N/A") && this.upgcfg.getSourceVersion().startsWith("11")) {
                upgLogger.info(this.lang.entxt("ADD_COMPAT_VALUE", targetCompatible));
                manager.addParameterToPFile(COMPATIBLE, targetCompatible);
            } else if (getCompatValue().startsWith("11")) {
                upgLogger.info(this.lang.entxt("UPDATE_COMPAT_VALUE", targetCompatible));
                manager.updateParameterValue(COMPATIBLE, targetCompatible);
            }else {
                upgLogger.info(lang.entxt("COMPAT_VALUE", getCompatValue()));
            }
        } catch (Exception e) {
            upgLogger.info(Constants.ERROR3000, e);
            throw new AutoUpgException(Constants.ERROR3000 + e.toString());
        }
    }

    private String getCompatValue() {
        // Joins every pfile entry whose trimmed, lower-cased text equals "compatible"; an empty
        // result is reported as "N/A", which changeCompatValueInPFile treats as unset.
        String compatible_value = manager.getAllParameters().stream()
                .filter(compat -> compat.toLowerCase().trim().equals(COMPATIBLE))
                .collect(Collectors.joining());

        if (compatible_value.isEmpty()) {
            upgLogger.info(lang.entxt("COMPAT_VALUE_NOT_SET"));
            return "N/A";
        } else {
            upgLogger.info(lang.entxt("COMPAT_VALUE", compatible_value));
        }
        return compatible_value;
    }

    private void startDBWithPfile() {
        // Opens the original database normally using the after-upgrade pfile path.
        getDatabase().dbOpenNormal(this.afterUpgPFile.getPath());
    }

    private void createSpfileFromPfile() throws AutoUpgException {
        this.dbCreateSpFile.fromPfile(PFileScope.AFTER_UPGRADE);
    }
}
