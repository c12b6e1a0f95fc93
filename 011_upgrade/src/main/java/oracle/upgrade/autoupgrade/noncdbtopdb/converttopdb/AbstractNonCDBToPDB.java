/*
 * Provides the shared base for the steps that turn a non-CDB into a PDB. It takes the logger,
 * upgrade config and SQL connections from one NonCDBToPDBProperties object. Subclasses put their
 * work in action(). execScript runs a SQL file through a sysdba SQL*Plus session in CDB$ROOT of
 * the target CDB and copies its output to a log file. When that output holds errors, it turns them
 * into an AutoUpgException, optionally enriched from PDB_PLUG_IN_VIOLATIONS.
 * getPDBPlugInViolations reads the pending ERROR rows for the target PDB and parses them into
 * PluginViolation objects.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.NonCDBToPDBHelper;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.PluginViolation;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.Stoppable;
import oracle.upgrade.commons.sql.ExecuteSql;

public abstract class AbstractNonCDBToPDB extends BackBone implements Stoppable {
    private final NonCDBToPDBProperties nonCDBToPDBProperties;
    final UpgLogger upgLogger;
    final UpgradeConfig upgcfg;
    final Language lang = Language.getInstance();

     /**
      * Logger and config are cached from the properties so subclasses can use them directly, and
      * the step is tagged with the convert job id through setJobId.
      */
     AbstractNonCDBToPDB(NonCDBToPDBProperties nonCDBToPDBProperties) {
        this.nonCDBToPDBProperties = nonCDBToPDBProperties;
        this.upgLogger = nonCDBToPDBProperties.getLogger();
        this.upgcfg = nonCDBToPDBProperties.getUc();
        this.setJobId(nonCDBToPDBProperties.getConvertJob());
    }

    /**
     * Each concrete step does its work here; the drain steps below simply call it from
     * executeStep.
     */
    public abstract void action() throws AutoUpgException;

    NonCDBToPDBProperties getNonCDBToPDBProperties() {
        return nonCDBToPDBProperties;
    }

    /**
     * error is the code that prefixes any thrown message as "code#detail";
     * includeViolationsInError replaces the raw first error line with the first pending plug-in
     * violation when one exists.
     */
    void execScript(File sqlCmdFile, String outputFileName, Pattern ignorePattern, String error,
                    boolean includeViolationsInError) throws AutoUpgException {
        // OS authentication ("/ as sysdba") with the target home's sqlplus binary, so the script
        // runs against the target CDB rather than the source database.
        List<String> sqlplusCmd = Arrays.asList(upgcfg.getTargetHome() + File.separator + "bin" + File.separator + "sqlplus", "/", "as", "sysdba");
        try {
            upgLogger.info(lang.entxt("EXECUTING_STMT_FROM_NCDB", sqlCmdFile.getName()));
            ExecuteSql executeSqlCDB = getExecuteSql(true);
            ExecuteProcess execProcess = new ExecuteProcess(executeSqlCDB.getEnv(), upgLogger);

            Process process = execProcess.startSqlPlusProcess(upgcfg, "CDB$ROOT", sqlplusCmd);
            // The process is recorded in the shared properties alongside other processes started
            // for the conversion.
            getNonCDBToPDBProperties().addProcess(process);

            Path outputPath = Paths.get(upgcfg.path(nonCDBToPDBProperties.getBaseDir().name()) + File.separator + outputFileName);
            List<String> errorList = new ArrayList<>();
            // The reader thread receives errorList and writes output to outputPath, skipping lines
            // that match ignorePattern; errorList is only read after the thread is joined.
            Thread reader = NonCDBToPDBHelper.stdoutReader(process, outputPath, ignorePattern, errorList, upgLogger);

            executeSqlCDB.executeSqlScript(process, "CDB$ROOT", sqlCmdFile.getAbsolutePath(), upgcfg, false, false);
            // Waiting for the reader guarantees all output has been consumed and errorList is
            // complete before it is inspected.
            reader.join();
            // An abort takes precedence: a nonzero exit while an abort is in progress yields
            // ERROR3007 even if error lines were captured; a nonzero exit without abort and
            // without captured error lines returns normally.
            if (process.exitValue() != 0 && getNonCDBToPDBProperties().isAbortInitiated()) {
                throw new AutoUpgException(Constants.ERROR3007);
            } else if (errorList.size() != 0) {
                // Default detail is the first captured error line; the whole list is logged on the
                // next line.
                String pluginViolations = errorList.get(0);
                upgLogger.error(lang.entxt("DATABASE_ERROR", errorList));
                if (includeViolationsInError){
                    try {
                        List<PluginViolation> violationList = getPDBPlugInViolations();
                        if (violationList.size() > 0) {
                            // The violation query orders by time, so this is the earliest pending
                            // error for the target PDB.
                            pluginViolations = violationList.get(0).getReportableString();
                        }
                    } catch (SQLException sq) {
                        // If the violation lookup itself fails, the SQLException text becomes the
                        // detail instead, and the original database error is still thrown.
                        pluginViolations = sq.toString();
                        upgLogger.error(lang.entxt("DATABASE_ERROR", sq.getErrorCode()), sq);
                    }
                }
                throw new AutoUpgException(error + "#" + pluginViolations);
            }
        } catch (IOException e) {
            upgLogger.warn(this.lang.entxt("IO_ERROR", e));
            upgLogger.warn(this.lang.entxt("SR_ERR_CONTINUE"));
            // IO and interrupt failures are reported with the same caller-supplied error code,
            // using the exception message as detail.
            throw new AutoUpgException(error + "#" + e.getMessage());
        } catch (InterruptedException ie) {
           // restore interrupted status
            Thread.currentThread().interrupt();
            upgLogger.error(this.lang.entxt("SR_INTERRUPTION"));
            throw new AutoUpgException(error + "#" + ie.getMessage());
        }
    }

    /**
     * Each row comes back as one string with nine columns joined by ":_:" and a trailing
     * delimiter; for example "PDB1:_:c:_:ERROR:_:65035:_:1:_:m:_:PENDING:_:a:_:3:_:" splits into
     * nine fields because String.split drops the trailing empty piece, and fields 3, 4 and 8 are
     * parsed as integers (a non-numeric value raises NumberFormatException).
     */
    List<PluginViolation> getPDBPlugInViolations() throws SQLException {
        String queryDelimiter = ":_:";
        List<String> plugInViolationRows = getExecuteSql(true).quickSQL(getPluginViolationQuery(queryDelimiter));
        upgLogger.info(lang.entxt("NCP_M1", plugInViolationRows.size()));
        List<PluginViolation> plugInViolations = new ArrayList<>();
        for (String row : plugInViolationRows) {
            String[] columns = row.split(queryDelimiter);
            PluginViolation violation =
                    new PluginViolation(columns[0], columns[1], columns[2], Integer.parseInt(columns[3]),
                            Integer.parseInt(columns[4]), columns[5], columns[6], columns[7], Integer.parseInt(columns[8]));
            plugInViolations.add(violation);
        }
        return plugInViolations;
    }

    private String getPluginViolationQuery(String queryDelimiter) {
        // Selects only ERROR rows still PENDING whose name matches the target PDB
        // case-insensitively, oldest first, with the column order matching the constructor
        // arguments in getPDBPlugInViolations.
        return String.join(Constants.NEW_LINE,
                "select name || '" + queryDelimiter + "' ||",
                "       cause || '" + queryDelimiter + "' ||",
                "       type || '" + queryDelimiter + "' ||",
                "       error_number || '" + queryDelimiter + "' ||",
                "       line || '" + queryDelimiter + "' ||",
                "       message || '" + queryDelimiter + "' ||",
                "       status || '" + queryDelimiter + "' ||",
                "       action || '" + queryDelimiter + "' ||",
                "       con_id || '" + queryDelimiter + "'",
                "from PDB_PLUG_IN_VIOLATIONS ",
                "where type = 'ERROR' and ",
                "status = 'PENDING' and ",
                "upper(name) = upper('" + getNonCDBToPDBProperties().getTargetPdbName() + "')",
                "order by time;");
    }

    /**
     * Shutdown is skipped when the original database already reports CLOSED; the final log line
     * prints the status read before the shutdown.
     */
    void shutDb() throws AutoUpgException {
        Database db = getDatabase();
        DBStatus dbStatus = db.getDbStatus();
        // Shutdown master db
        upgLogger.info(lang.entxt("ANCP_M1", upgcfg.getSID()));
        if (dbStatus == DBStatus.CLOSED) {
            upgLogger.info(lang.entxt("ANCP_M2", db.toString(), dbStatus.getColumnVal()));
        } else {
            upgLogger.info(lang.entxt("ANCP_M3", upgcfg.getSID()));
            db.shutDownDatabase();
            upgLogger.info(lang.entxt("ANCP_M4", upgcfg.getSID(), dbStatus.getColumnVal()));
        }
    }

    /**
     * true selects the target CDB connection, false the original (source) database connection.
     */
    final ExecuteSql getExecuteSql(boolean targetCDB){
        if (targetCDB){
            return nonCDBToPDBProperties.getTargetCDBSql();
        }
        return nonCDBToPDBProperties.getOriginalDBSql();
    }

    final Database getDatabase() {
        return nonCDBToPDBProperties.getOriginalDB();
    }

    @Override
    public void stopNow() {
        String taskName = Utilities.getClassName(this.getClass());
        this.upgLogger.info(this.lang.entxt("LIMITED_ABORT_MSG",  taskName), this.lang.txt("LIMITED_ABORT_MSG",  taskName));
        System.out.println(this.lang.txt("LIMITED_ABORT_MSG",  taskName));
    }
}
