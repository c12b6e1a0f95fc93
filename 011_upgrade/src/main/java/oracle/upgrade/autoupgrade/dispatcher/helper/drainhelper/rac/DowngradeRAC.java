/*
 * Reverses the clusterware registration of a RAC database. The target home's srvctl first
 * downgrades it to the source home and version, and then the source home's srvctl enables it and
 * starts it. Each step throws on failure, so a failed step stops the steps after it.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.processes.ExecutionEnv;

public class DowngradeRAC extends RACWork {

    private final DispatcherHelper dispatcherHelper;


    public DowngradeRAC(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB selectDB) {
        super(dispatcherHelper, selectDB);
        this.dispatcherHelper = dispatcherHelper;
    }

    @Override
    public void action() throws AutoUpgException {
        String targetSrvctl = this.targetBin + srvctl;
        String sourceSrvctl = sourceBin + srvctl;
        downGradeSrvctl(targetSrvctl);
        enableRACInSource(sourceSrvctl);
        startRACInSource(sourceSrvctl);
    }

    /**
     * Builds, for example, "<target>/bin/srvctl downgrade database -db DB1 -oraclehome <source
     * home> -targetversion <source version>". There is no ignore pattern, so any failed run throws
     * "ERROR3010#RAC DB#<output>".
     */
    private void downGradeSrvctl(String command) throws AutoUpgException {
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "downgrade"
            , database, strDB, dispatcherHelper.getUc().getDbName()
            , "-oraclehome", dispatcherHelper.getUc().getSourceHome()
            , "-targetversion", dispatcherHelper.getUc().getSourceVersion()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", "ERROR3010#" + "RAC DB", null);
    }

    /**
     * Uses the source home's srvctl, because action passes sourceSrvctl. A failed run throws
     * ERROR3011 with the output appended.
     */
    private void enableRACInSource(String command) throws AutoUpgException {
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "enable"
            , database, strDB, dispatcherHelper.getUc().getDbName()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", "ERROR3011#" + "RAC DB", null);
    }

    /**
     * Runs last, after enable. With an empty token only the process result decides, and a failure
     * throws ERROR3012.
     */
    private void startRACInSource(String command) throws AutoUpgException {
        List<String> commands = new ArrayList<>(Arrays.asList(command
            , "start"
            , database, strDB, dispatcherHelper.getUc().getDbName()));
        logger.info(lang.entxt("RAC_COMMAND", commands));
        process(commands, "", "ERROR3012#" + "RAC DB", null);
    }
}
