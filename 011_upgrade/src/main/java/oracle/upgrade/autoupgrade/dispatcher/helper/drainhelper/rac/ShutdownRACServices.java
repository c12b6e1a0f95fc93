/*
 * Stops the services of the source RAC database using the source home's srvctl. A run that fails
 * only because services are not running is accepted.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.processes.ExecutionEnv;

public class ShutdownRACServices extends RACWork {
    private final Language lang = Language.getInstance();
    private final DispatcherHelper dispatcherHelper;

    public ShutdownRACServices(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB selectDB) {
        super(dispatcherHelper, selectDB);
        this.dispatcherHelper = dispatcherHelper;
    }

    @Override
    public void action() throws AutoUpgException {
        stopServices();
    }

    /**
     * Runs "srvctl status service" for the database and returns its raw output. A failed run
     * throws ERROR3100.
     */
    private String listServices() throws AutoUpgException {
        final String command = sourceBin + srvctl;
        final List<String> commands = new ArrayList<>(Arrays.asList(command
            , "status", "service"
            , strDB, dispatcherHelper.getUc().getDbName()));
        String services = process(commands, "", Constants.ERROR3100 + "#", null);
        return services.length() > 0 ? services : "";
    }

    private void stopServices() throws AutoUpgException {
        // Output such as "Service X is not running" is searched for in the error text, so a failed
        // stop of services that are already stopped passes. Other failures throw ERROR3100.
        final Pattern pattern = Pattern.compile(".*is\\snot\\srunning.*", Pattern.CASE_INSENSITIVE);
        final String command = sourceBin + srvctl;
        final List<String> commands = new ArrayList<>(Arrays.asList(command
            , "stop", "service", strDB, dispatcherHelper.getUc().getDbName()));
        // ERROR3100 has no "#" here because execProcess adds one before the output.
        process(commands, "", Constants.ERROR3100, pattern);
    }
}
