package oracle.upgrade.autoupgrade.utils.errors;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * Looks through the output of SQL*Plus of the target home for errors; any fails the stage: they
 * are logged and written to the status, and thrown as ERROR1517 with the first of them.
 */
public class CheckForErrors {

    private static final Pattern ERRORS = Pattern.compile(Constants.REAL_ERRORS);

    private final Language lang = Language.getInstance();
    private final String targetHome;
    private final String sid;
    private final UpgLogger logger;
    private final String dbName;
    private final ManageStatus manageStatus;
    private final String stage;

    public CheckForErrors(String targetHome, String sid, UpgLogger logger, String dbName, ManageStatus manageStatus,
            String stage) {
        this.targetHome = targetHome;
        this.sid = sid;
        this.logger = logger;
        this.dbName = dbName;
        this.manageStatus = manageStatus;
        this.stage = stage;
    }

    /**
     * Takes every line out of the queue.
     */
    public void check(BlockingQueue<String> output) throws AutoUpgException {
        List<String> errors = new ArrayList<>();
        for (String line = output.poll(); line != null; line = output.poll()) {
            if (ERRORS.matcher(line.trim()).find()) {
                errors.add(line.trim());
            }
        }
        if (errors.isEmpty()) {
            return;
        }
        logger.error(lang.entxt("CFE_ERRORS", dbName, targetHome, errors), lang.txt("CFE_ERRORS", dbName, targetHome, errors));
        manageStatus.writeJsonStatus(logger, sid, stage, 1, errors.get(0), lang.txt("CFE_ERRORS", dbName, targetHome, errors),
                lang.txt("MANUAL"), lang.txt("RETURN_ERROR"), true, errors.get(0));
        throw new AutoUpgException(oracle.upgrade.commons.context.Constants.ERROR1517 + "#" + errors.get(0));
    }
}
