/*
 * Takes a RAC database out of clusterware control before the upgrade. The source srvctl stops and
 * then disables the database, and the spfile parameter is dropped from the temporary
 * during-upgrade pfile. The database is then restarted through the helper with the PREUPGRADE
 * stage. The steps run in that order, and an exception stops the ones after it.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.io.PFileManager;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * Stop/disable RAC
 */
public class ShutdownDisableStartRAC extends RACWork {

    private final DispatcherHelper dispatcherHelper;

    public ShutdownDisableStartRAC(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB selectDB) {
        super(dispatcherHelper, selectDB);
        this.dispatcherHelper = dispatcherHelper;
    }

    @Override
    public void action() throws AutoUpgException {
        String command = sourceBin + srvctl;
        stopRac(command);
        disableRac(command);
        try {
            removeSpfileParameter();
        } catch (Exception e) {
            // Any failure while editing the pfile, whatever its type, becomes ERROR3004 with no
            // detail from the cause.
            throw new AutoUpgException("ERROR3004#");
        }
        startCurrentNode();
    }

    private void stopRac(final String command) throws AutoUpgException {
        // Stopping a database that is already down reports "was already stopped". Matching that
        // text lets a rerun pass this step instead of throwing ERROR3102.
        Pattern pattern = Pattern.compile(".*was\\salready\\sstopped.*", Pattern.CASE_INSENSITIVE);
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "stop"
            , database, strDB, dispatcherHelper.getUc().getDbName()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", Constants.ERROR3102 + "#", pattern);
    }

    private void disableRac(final String command) throws AutoUpgException {
        // Works the same way for a database that is already disabled; other failures throw
        // ERROR3103.
        Pattern pattern = Pattern.compile(".*is\\salready\\sdisabled.*", Pattern.CASE_INSENSITIVE);
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "disable"
            , database, strDB, dispatcherHelper.getUc().getDbName()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", Constants.ERROR3103 + "#", pattern);
    }

    private void startCurrentNode() throws AutoUpgException {
        try {
            logger.info(lang.entxt("RAC_COMMAND", "restart"));
            dispatcherHelper.getDb().restartDB(Stage.PREUPGRADE);

        } catch (AutoUpgException exc) {
            // Logs the message and then rethrows the same exception, so callers still see the
            // original error.
            logger.error(lang.entxt("RAC_COMMAND_ERROR", exc.getMessage()), exc);
            throw exc;
        }
    }

    private void removeSpfileParameter() throws Exception {
        // The path is TEMP_DIR + separator + during-upgrade prefix + SID + ".ora". Only this file
        // is edited, and no instance name is given to the manager.
        File duringUpgradePfile = new File(dispatcherHelper.getUc().path(Directories.TEMP_DIR.name()) + Constants.FILE_SEP + PFileScope.DURING_UPGRADE.getFileNamePrefix() + dispatcherHelper.getUc().getSID() + ".ora");
        logger.info(lang.entxt("RAC_COMMAND", "removing spfile parameter from temporary pfiles"));
        PFileManager pfm = PFileManager.newInstanceWithoutInstanceName(duringUpgradePfile, logger);
        pfm.removeParameter("spfile");

    }

}
