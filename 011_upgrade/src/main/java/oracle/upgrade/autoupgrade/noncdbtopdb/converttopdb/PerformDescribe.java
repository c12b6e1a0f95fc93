/*
 * Writes an XML descriptor of the database by running dbms_pdb.describe into xmlDescFullPath. When
 * useReadOnlyMode is set, action shuts the database down and reopens it read-only before
 * describing, then shuts it down again, calling pulse after each stage; otherwise it describes the
 * database as it stands. execDescriptionSQL is public and runs only the SQL, with no logging, no
 * state change and no error conversion, for callers that handle SQLException themselves.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.sql.SQLException;

import oracle.upgrade.autoupgrade.drain.DrainStep;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;

public class PerformDescribe extends AbstractNonCDBToPDB implements DrainStep {
    private final String xmlDescFullPath;
    private final boolean useReadOnlyMode;

    public PerformDescribe(NonCDBToPDBProperties nonCDBToPDBProperties, boolean useReadOnlyMode) {
        super(nonCDBToPDBProperties);
        this.xmlDescFullPath = nonCDBToPDBProperties.getXmlDescFullPath();
        this.useReadOnlyMode = useReadOnlyMode;
    }

    @Override
    public void action() throws AutoUpgException {
        updateMessageAndDetails(getMessage(), lang.txt("EXECUTING_DESCRIBE", xmlDescFullPath));
        upgLogger.info(lang.entxt("EXECUTING_DESCRIBE", xmlDescFullPath));

        if ( useReadOnlyMode ) {
            upgLogger.info(lang.entxt("SHUTTING_DOWN_DB", upgcfg.getDbName()));
            shutDb();
            upgLogger.info(lang.entxt("DATABASE_IS_CLOSED"));
            pulse();
            upgLogger.info(lang.entxt("STARTING_DATABASE_RO"));
            startDBReadOnly();
            pulse();
        }

        upgLogger.info(lang.entxt("PERFORMING_DESCRIBE", upgcfg.getDbName(), getDescriptorFileCreationString()));
        execDescription();
        pulse();

        // In read-only mode the database is left shut down after the describe, so a later step has
        // to start it.
        if ( useReadOnlyMode ) {
            upgLogger.info(lang.entxt("SHUTTING_DOWN_DB", upgcfg.getDbName()));
            shutDb();
            upgLogger.info(lang.entxt("DATABASE_IS_CLOSED"));
            pulse();
        }
        updateDetails(lang.txt("END_DESCRIBE"));
        upgLogger.info(lang.entxt("END_DESCRIBE"));
    }

    private void startDBReadOnly() throws AutoUpgException {
        getDatabase().dbOpenReadOnly();
    }

    private void execDescription() throws AutoUpgException {
        try{
            execDescriptionSQL();
        }catch (SQLException e) {
            upgLogger.error(lang.entxt("DATABASE_ERROR", e.getErrorCode()), e);
            // A SQL failure becomes ERROR3001, with the exception text appended after a '#'.
            throw new AutoUpgException(Constants.ERROR3001 + "#" + e.toString());
        }
    }
    public void execDescriptionSQL() throws SQLException{
        getExecuteSql(false).quickSQL(upgcfg.getDbName(), getDescriptorFileCreationString());
    }

    private String getDescriptorFileCreationString() {
        // Example: a path of /tmp/d.xml yields exec dbms_pdb.describe(pdb_descr_file =>
        // '/tmp/d.xml');.
        return String.format("exec dbms_pdb.describe(pdb_descr_file => '%s');", xmlDescFullPath);
    }

    @Override
    public void executeStep() throws AutoUpgException {
        // As a drain step this runs the full action, including any read-only shutdown and restart.
        action();
    }

    @Override
    public String getMessage() {
        return lang.txt("EXECUTING_DESCRIBE_MSG");
    }
}
