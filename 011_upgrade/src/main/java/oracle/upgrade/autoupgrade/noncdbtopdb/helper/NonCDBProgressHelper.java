/*
 * Gives the NONCDBTOPDB stage of one job a way to report percentage progress and to write its
 * final success or error status. The constructor finds the job in the shared status registry by
 * the config's SID and keeps that job's stage progress object; later update calls go to it. The
 * two status writers call the registry directly with fixed arguments and do not use the kept
 * progress object.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.helper;

import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.utils.pojos.AutoJobProgress;
import oracle.upgrade.autoupgrade.utils.pojos.StageNonCDBToPDBProgress;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class NonCDBProgressHelper {

    private final StageNonCDBToPDBProgress stageNonCDBToPDBProgress;
    private final Language lang = Language.getInstance();
    private final UpgradeConfig upgcfg;
    private final UpgLogger logger;

    public NonCDBProgressHelper(NonCDBToPDBProperties nonCDBToPDBProperties) {
        upgcfg = nonCDBToPDBProperties.getUc();
        logger = nonCDBToPDBProperties.getLogger();
        ManageStatus manageStatus = ManageStatus.getInstance();
        AutoJobProgress progress = (AutoJobProgress) manageStatus.getManageProgress().getProgress()
                .getJob(upgcfg.getSID());
        // The field stays null when the job or its NONCDBTOPDB stage is not registered yet. update
        // then does nothing instead of failing.
        if (progress != null && progress.getStageProgress(Stage.NONCDBTOPDB.name()) != null) {
            stageNonCDBToPDBProgress = (StageNonCDBToPDBProgress) progress.getStageProgress(Stage.NONCDBTOPDB.name());
        } else {
            stageNonCDBToPDBProgress = null;
        }
    }

    public void update(int percentage, String additionalInfo) {
        if (stageNonCDBToPDBProgress == null) {
            return;
        }
        stageNonCDBToPDBProgress.update(percentage, additionalInfo);
    }

    public void writeStatusSuccess() {
        ManageStatus.getInstance().writeJsonStatus(logger, upgcfg.getSID(),
                Stage.NONCDBTOPDB.name(), 0, null, lang.txt("NONE"),
                lang.txt("NONE"), lang.txt("RETURN_SUCCESS"), false, lang.txt("NONE"));
    }

    /**
     * Passes 1, the exception message in two places and true. writeStatusSuccess passes 0, null,
     * false and "NONE" text in those same positions.
     */
    public void writeStatusError(Exception aex) {
        ManageStatus.getInstance().writeJsonStatus(logger, upgcfg.getSID(),
                Stage.NONCDBTOPDB.name(), 1, aex.getMessage(), lang.txt("NONE"),
                lang.txt("NONE"), lang.txt("NONE"), true, aex.getMessage());
    }

}
