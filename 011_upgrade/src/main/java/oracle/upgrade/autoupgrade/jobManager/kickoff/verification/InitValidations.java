/*
 * Runs the kickoff database validations, on the first execution only. For each configured database
 * it picks a validator for the deploy mode and runs it. On failure it prints a warning listing the
 * accepted states and removes that entry from the settings' list, so only databases that passed
 * remain. Later executions skip the checks and log that they did.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import java.util.Iterator;

import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class InitValidations {

    private final Language lang = Language.getInstance();
    private final Settings settings;
    private final UpgLogger logger;

    private InitValidations(Settings settings) {
        this.settings = settings;
        logger = settings.getLogger();
    }

    public static InitValidations createInstance(Settings settings) {
        return new InitValidations(settings);
    }

    public void runBootstrapValidations() {
        if (!settings.isFirstExecution()) {
            logger.info(lang.entxt("JS_21"));
            return;
        }

        logger.info(lang.entxt("JS_13"));
        logger.info(lang.entxt("JS_14", settings.getUpgradeConfigEntries().size()));
        Iterator<UpgradeConfig> iterator = settings.getUpgradeConfigEntries().iterator();
        while (iterator.hasNext()) {
            UpgradeConfig uc = iterator.next();
            logger.info(lang.entxt("JS_23", uc.getDbName()));
            logger.info(lang.entxt("JS_22", uc.getDbName()));
            AbstractValidations validations = getValidations(uc);

            boolean validationsOK = validations.runValidations();
            if (!validationsOK) {
                // Analyze mode and the other modes differ only in the message key used, JS_33
                // versus JS_34; both go to the log and to stderr.
                if (settings.getDepMode() == DeployMode.ANALYZE) {
                    logger.warn(lang.entxt("JS_33", uc.getDbName(), validations.desiredDBStatus(), validations.desiredDBOpenMode()),
                            lang.txt("JS_33", uc.getDbName(), validations.desiredDBStatus(), validations.desiredDBOpenMode()));
                    System.err.println(lang.txt("JS_33", uc.getDbName(), validations.desiredDBStatus(), validations.desiredDBOpenMode()));
                } else {
                    logger.warn(lang.entxt("JS_34", uc.getDbName(), validations.desiredDBStatus(), validations.desiredDBOpenMode()),
                            lang.txt("JS_34", uc.getDbName(), validations.desiredDBStatus(), validations.desiredDBOpenMode()));
                    System.err.println(lang.txt("JS_34", uc.getDbName(), validations.desiredDBStatus(), validations.desiredDBOpenMode()));

                }

                // Removing through the iterator keeps the loop valid while the list shrinks; the
                // size logged after the loop is read once removals are done.
                iterator.remove();
            }
        }
        logger.info(lang.entxt("JS_15", settings.getUpgradeConfigEntries().size()));
    }

    /**
     * DEPLOY and FIXUPS share one validator class and pass the actual mode through; UPGRADE and
     * ANALYZE pass fixed modes. Any other mode throws IllegalArgumentException carrying the mode
     * name.
     */
    private AbstractValidations getValidations(UpgradeConfig uc) {
        switch (settings.getDepMode()) {
            case UPGRADE:
                return new UpgradeValidations(DeployMode.UPGRADE, uc, logger);
            case DEPLOY:
            case FIXUPS:
                return new FixDepValidations(settings.getDepMode(), uc, logger);
            case ANALYZE:
                return new AnalyzeValidations(DeployMode.ANALYZE, uc, logger);
            default: throw new IllegalArgumentException(settings.getDepMode().name());
        }
    }
}
