/*
 * Brings an upgraded RAC database back under clusterware from the target home. It first creates an
 * spfile in the ASM disk group recorded by CheckSpfileInASM, built from the after-upgrade
 * temporary pfile. It then shuts down the current instance and uses the target srvctl to upgrade
 * the registration, enable the database and start it. Each step throws an AutoUpgException with
 * its own error code, which stops the steps after it. The "already ..." patterns let a rerun pass
 * steps that were done before.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.processes.ExecutionEnv;
import oracle.upgrade.commons.sql.ExecuteSql;

public class StartupRACTarget extends RACWork {

    private final DispatcherHelper dispatcherHelper;
    private final BlockingQueue<String> queue;

    public StartupRACTarget(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB selectDB) {
        super(dispatcherHelper, selectDB);
        this.dispatcherHelper = dispatcherHelper;
        queue = new ArrayBlockingQueue<String>(2048);
        setJobId(dispatcherHelper.getJobId());
    }

    @Override
    public void action() throws AutoUpgException {
        String command = targetBin + srvctl;
        // The SQL steps come first because they go through a session on the target instance. The
        // srvctl steps run only after that instance has been shut down.
        updateSpfileValues();
        stopCurrentNode();
        upgradeRac(command);
        enableRAC(command);
        startRac(command);

    }

    /**
     * This is the last step. A failed run that mentions "is already running" is accepted; other
     * failures throw ERROR3005.
     */
    private void startRac(final String command) throws AutoUpgException {
        Pattern pattern = Pattern.compile(".*is\\salready\\srunning.*", Pattern.CASE_INSENSITIVE);
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "start", "database", strDB, dispatcherHelper.getUc().getDbName()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", "ERROR3005#" , pattern);
    }

    /**
     * Points the registration at the target home with "-oraclehome". Any failure other than "has
     * already been upgraded" throws ERROR3006.
     */
    private void upgradeRac(final String command) throws AutoUpgException {
        Pattern pattern = Pattern.compile(".*has\\salready\\sbeen\\supgraded.*", Pattern.CASE_INSENSITIVE);
        final List<String> commands = new ArrayList<>(Arrays.asList(command
            , "upgrade"
            , "database", strDB, dispatcherHelper.getUc().getDbName()
            , "-oraclehome", dispatcherHelper.getUc().getTargetHome()));

        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "","ERROR3006#", pattern);
    }

    /**
     * Registers the spfile path: location "+DATA/DB1/" and database "DB1" give "-p
     * +DATA/DB1/spfileDB1.ora". A failed run throws ERROR3007.
     */
    private void updateSpfile(final String command) throws AutoUpgException {
        final List<String> commands = new ArrayList<>(Arrays.asList(command
            , "modify", "database", strDB
            , dispatcherHelper.getUc().getDbName()
            , "-p", getJobContext("gi_resourcer_spfile_location")
                + "spfile" + dispatcherHelper.getUc().getDbName() + ".ora"));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", "ERROR3007#", null);
    }

    /**
     * Runs after upgrade and before start. A failed run with "is already enabled" is accepted;
     * other failures throw ERROR3008.
     */
    private void enableRAC(final String command) throws AutoUpgException {
        Pattern pattern = Pattern.compile(".*is\\salready\\senabled.*", Pattern.CASE_INSENSITIVE);
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "enable", "database", strDB
            , dispatcherHelper.getUc().getDbName()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", "ERROR3008#", pattern);
    }


    private void updateSpfileValues() throws AutoUpgException {
        // For example, TEMP_DIR "/tmp/job" and SID "DB11" give "/tmp/job/" + the after-upgrade
        // prefix + "DB11.ora".
        String afterUpgradePfile = dispatcherHelper.getUc().path(Directories.TEMP_DIR.name()) + Constants.FILE_SEP + PFileScope.AFTER_UPGRADE.getFileNamePrefix() + dispatcherHelper.getUc().getSID() + ".ora";
        logger.info("SPFILE_CREATION", afterUpgradePfile);
        final ExecuteSql executeSql = ExecuteSql.execFromTarget(dispatcherHelper.getLogger(), dispatcherHelper.getUc());
        // disk group part of the location, e.g. "+DATA/"
        Pattern p = Pattern.compile("\\+.*?\\/");
        // CheckSpfileInASM sets this key only when all instances shared one spfile directory;
        // without it there is no disk group, which ends in ERROR3007 below.
        Matcher m = p.matcher((CharSequence) getJob().getJobContext("gi_resourcer_spfile_location").orElse(""));
        // The lazy pattern takes the first "+" up to the nearest "/", so "+DATA/DB1/" yields
        // "+DATA/". The trailing "/" is cut below, so the statement reads CREATE SPFILE='+DATA'
        // FROM  PFILE='<pfile>'.
        if (m.find()) {
            String cSP = "CREATE SPFILE='"
                + m.group().subSequence(0, m.group().length() - 1)
                + "' FROM  PFILE='"
                + afterUpgradePfile
                + "';\n";
            try {
                logger.info(lang.entxt("RAC_COMMAND", cSP));
                executeSql.simpleQuery(cSP);
            } catch (SQLException e) {
                logger.error("ERROR3007", e);
                throw new AutoUpgException("ERROR3007" + "#" + e.getMessage());
            }
        } else {
            // Reached when the stored location has no "+…/" part, for example a file system path
            // such as "/u01/dbs/", or when the key is missing.
            throw new AutoUpgException("ERROR3007" + "#" + lang.entxt("COULD_NOT_FIND_SPFILE_LOCATION"));
        }
    }

    private void stopCurrentNode() throws AutoUpgException {
        try {
            logger.info(lang.entxt("RAC_COMMAND", "shutdown immediate"));
            // Runs through a new target SQL session; any SQLException becomes ERROR3009 carrying
            // its message.
            ExecuteSql.execFromTarget(logger, dispatcherHelper.getUc()).simpleQuery("shutdown immediate");
            logger.info(lang.entxt("RAC_COMMAND", "shutdown successful"));

        } catch (SQLException e) {
            logger.error(lang.entxt("RAC_COMMAND", "shutdown failed", e));
            throw new AutoUpgException("ERROR3009"
                + "#" +lang.entxt("COULD_NOT_SHUTDOWN_RAC_INSTANCE", e.getMessage()));
        }
    }
}
