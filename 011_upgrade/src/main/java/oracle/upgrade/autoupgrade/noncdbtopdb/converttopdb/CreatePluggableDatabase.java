/*
 * Creates the target PDB in the target CDB from the source's XML descriptor. It builds the CREATE
 * PLUGGABLE DATABASE statement through the configured copy option and writes it to a script file.
 * The script is run through execScript, with output logged to createpdb.log and any failure
 * reported as ERROR3004 together with the first pending plug-in violation. After success, the
 * config is marked as a CDB for later steps.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.io.File;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.drain.DrainStep;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.NonCDBToPDBHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;

public class CreatePluggableDatabase extends AbstractNonCDBToPDB implements DrainStep {
    private final String targetPdbName;
    private final String xmlDescFullPath;
    private static final String CREATE_PLUGGABLE_DB_SCRIPT = "createpluggabledbsql";
    private static final String CREATEPDB = "createpdb.log";

    public CreatePluggableDatabase(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
        this.targetPdbName = nonCDBToPDBProperties.getTargetPdbName();
        this.xmlDescFullPath = nonCDBToPDBProperties.getXmlDescFullPath();
    }

    @Override
    public void action() throws AutoUpgException {
        updateMessageAndDetails(getMessage(), lang.txt("CREATE_PDB"));
        upgLogger.info(lang.entxt("CREATE_PDB"));

        upgLogger.info(lang.entxt("CREATE_PLUGGABLE_PDB", targetPdbName, upgcfg.getTargetCdb()));
        executeCreatePluggableDatabase();
        upgLogger.info(lang.entxt("CREATE_PLUGGABLE_PDB_SUCCESSFUL", targetPdbName, upgcfg.getTargetCdb()));
        // flag that we are now aware that this convert instance must process a CDB
        upgcfg.setCdb(true);
        updateDetails(lang.txt("END_CREATE_PDB"));
        upgLogger.info(lang.entxt("END_CREATE_PDB"));
    }

    private void executeCreatePluggableDatabase() throws AutoUpgException {
        // The copy option decides the statement text from the PDB name and the XML descriptor
        // path.
        String createPluggableStmt = upgcfg.getTargetPdbCopyOption().getCreatePDBStmt(targetPdbName, xmlDescFullPath);
        File createPluggableFile = NonCDBToPDBHelper.createFileWithContent(CREATE_PLUGGABLE_DB_SCRIPT, createPluggableStmt, upgcfg, upgLogger);

        // A null file means the script could not be written, which aborts the step before SQL*Plus
        // is started.
        if (createPluggableFile == null) {
            throw new AutoUpgException(Constants.ERROR3000);
        }
        // pattern that never matches, so no output line is ignored
        final Pattern ignorePattern = Pattern.compile("$^");
        // includeViolationsInError is true, so a failed create reports the earliest pending
        // plug-in violation instead of the raw first error line.
        execScript(createPluggableFile, CREATEPDB, ignorePattern, Constants.ERROR3004, true);
    }

    @Override
    public void executeStep() throws AutoUpgException {
        action();
    }

    @Override
    public String getMessage() {
        return lang.txt("CREATE_PDB_MSG");
    }
}
