/*
 * Runs the non-CDB to PDB conversion script inside the target PDB from a generated SQL file, while
 * a background task watches for signs of progress. action schedules CheckProgress on a one-thread
 * scheduler every threadDelay minutes, runs the script synchronously, and shuts the scheduler down
 * in a finally block so checks stop whether the script succeeds or fails. CheckProgress reads the
 * size of the spool log the script writes and, while that log is not growing, counts objects with
 * status 4, 5 or 6; either kind of movement calls pulse. stopNow destroys live processes held in
 * the shared properties.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.io.File;
import java.nio.file.Paths;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.NonCDBToPDBHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.sql.ExecuteSql;

public class NonCDBToPDBSQL extends AbstractNonCDBToPDB {

    private final String targetPdbName;
    private final File logFile;
    private final long threadDelay;
    private static final String NON_CDB_TO_PDB_SCRIPT = "noncdbtopdbsql";
    private static final String OUTPUT_NONCDB = "noncdbtopdb.log";

    public NonCDBToPDBSQL(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
        this.targetPdbName = nonCDBToPDBProperties.getTargetPdbName();
        // The generated script spools into this file and CheckProgress measures its length, so
        // both depend on this one path.
        this.logFile = Paths.get(upgcfg.path(nonCDBToPDBProperties.getBaseDir().name()), OUTPUT_NONCDB).toFile();
        this.threadDelay = getThreadDelay();
    }

    @Override
    public void action() throws AutoUpgException {
        updateMessageAndDetails(lang.txt("EXECUTING_NCDB_MSG"), lang.txt("EXECUTING_NCDB"));
        upgLogger.info(lang.entxt("EXECUTING_NCDB"));
        final ScheduledExecutorService e = Executors.newScheduledThreadPool(1);
        try {
            // The first check waits one full delay, and with a fixed delay a slow check pushes the
            // next one later instead of overlapping it; a delay of zero or less makes this call
            // throw IllegalArgumentException, so threadDelay must be at least 1.
            e.scheduleWithFixedDelay(new CheckProgress(), threadDelay, threadDelay, TimeUnit.MINUTES);
            upgLogger.info(lang.entxt("FINAL_PLUG_IN_PDB", targetPdbName));
            execNonCDBScript();
            upgLogger.info(lang.entxt("FINAL_PLUG_IN_PDB_FINISHED", targetPdbName));
        }finally {
            // shutdown stops further runs from being scheduled but does not interrupt a check
            // already in progress.
            e.shutdown();
        }
        updateDetails(lang.txt("END_NCDB"));
        upgLogger.info(lang.entxt("END_NCDB"));
    }

    private void execNonCDBScript() throws AutoUpgException {
        // Order matters: spooling starts first so every line of output lands in logFile, then the
        // session switches to the target PDB, shuts it down, runs noncdb_to_pdb.sql from the
        // target home, forces the PDB open read write and ends the spool; the trailing empty
        // string ends the content with a newline.
        String nonCDBScriptContent = String.join(Constants.NEW_LINE,
                "spool " + logFile.getPath(),
                  "alter session set container=\"" + targetPdbName + "\";",
                  "shutdown",
                  "start " + upgcfg.getTargetHome() + "/rdbms/admin/noncdb_to_pdb.sql",
                  "alter pluggable database \"" + targetPdbName + "\" open read write force;",
                "spool off",
                "");

        final File createNonCDBFile = NonCDBToPDBHelper.createFileWithContent(NON_CDB_TO_PDB_SCRIPT, nonCDBScriptContent, upgcfg, upgLogger);
        if ( createNonCDBFile == null ) {
            throw new AutoUpgException(Constants.ERROR3000);
        }
        // Case-insensitive: matches lines containing "pdb altered with errors" or starting with
        // ORA-65020, and is handed to execScript as its ignore pattern.
        final Pattern ignorePattern = Pattern.compile("(.*pdb\\s+altered\\s+with\\s+errors.*|^ORA-65020)", Pattern.CASE_INSENSITIVE);
        execScript(createNonCDBFile, OUTPUT_NONCDB, ignorePattern, Constants.ERROR3005, false);
    }


    /**
     * Derives the delay between progress checks from the configured heartbeat retries.
     * @return number of minutes between executions.
     */
    private long getThreadDelay() {
        // Example: a retries setting of 31 gives 30 here and a 10 minute delay; integer division
        // turns a setting of 3 into 2 / 3 = 0.
        final int heartbeatRetriesMin = Integer.parseInt(AutoUpgMain.settings.sysParam(SysParameter.HEARTBEAT_HEARTBEAT_RETRIES)) -1;
        return heartbeatRetriesMin / 3;
    }

    private class CheckProgress implements Runnable {
        /**
         * Starting at -1 makes the first run see any length as growth, including 0, which
         * File.length returns for a missing file.
         */
        private long lastSize = -1;
        /**
         * Long.MAX_VALUE makes the first count after the log stalls always look like a drop; it is
         * reset whenever the log grows again.
         */
        private long lastObjCount = Long.MAX_VALUE;
        private final ExecuteSql sql;

        private CheckProgress() {
            this.sql = getExecuteSql(true);
        }

        @Override
        public void run() {
            long currentSize = logFile.length();
            // Log growth takes precedence: the database is queried only when the log has not grown
            // since the previous run.
            if (currentSize > lastSize) {
                lastSize = currentSize;
                lastObjCount = Long.MAX_VALUE;
                pulse();
                upgLogger.info(lang.entxt("NONCDB_SCRIPT_SIZE_CHANGE"));
                return;
            }
            final Optional<Long> currentObjCount = getInvalidObjCount();
            // Only a strictly smaller count is progress; an equal or larger count, or an unknown
            // one, leaves pulse uncalled.
            if ( currentObjCount.isPresent() && currentObjCount.get() < lastObjCount) {
                lastObjCount = currentObjCount.get();
                pulse();
                upgLogger.info(lang.entxt("NONCDB_SCRIPT_INVALID_OBJECT_CHANGE", lastObjCount));
            }
        }

        private Optional<Long> getInvalidObjCount() {
            final String objQuery = "SELECT COUNT(*) FROM sys.obj$ WHERE status IN (4, 5, 6);";
            final String objCount = sql.simpleQueryNoError(targetPdbName, objQuery);
            if ( objCount == null ) {
                upgLogger.warn(lang.entxt("INVALID_OBJECT_COUNT_UNKNOWN"), lang.txt("INVALID_OBJECT_COUNT_UNKNOWN"));
                return Optional.empty();
            }
            // A non-numeric result throws NumberFormatException, and an exception escaping run
            // suppresses all later executions of this scheduled task.
            return Optional.of(Long.parseLong(objCount));
        }
    }

    /**
     * Destroys any process started by this step that is still alive.
     */
    @Override
    public void stopNow() {
        for (final Process p : getNonCDBToPDBProperties().getProcessList()) {
            if ( p.isAlive() ) {
                p.destroy();
            }
        }
    }

}
