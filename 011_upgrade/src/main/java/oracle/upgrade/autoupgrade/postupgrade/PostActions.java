package oracle.upgrade.autoupgrade.postupgrade;

import java.util.Arrays;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The post-upgrade actions of a job: the final spfile is made while the database is down, then
 * the database is started from it.
 */
public class PostActions {

    /**
     * The outcome of a step, a message key too.
     */
    public enum PostStatus {
        PENDING, SUCCESS, FAILURE
    }

    private final UpgLogger logger;
    private final List<PostUpgradeStep> steps;

    public PostActions(UpgradeConfig uc, UpgLogger logger, int jobId) {
        this.logger = logger;
        this.steps = Arrays.asList(new CreateFinalSpfile(uc, logger, jobId), new FinalRestart(uc, logger, jobId));
    }

    /**
     * Runs every step, also after one failed.
     *
     * @return 0, or 1 when a step failed
     */
    public int runPostActions() {
        int result = Constants.SUCCESS;
        for (PostUpgradeStep step : steps) {
            logger.info(step.getMessage());
            try {
                step.executeStep();
                logger.info(step.getENDetails(), step.getDetails());
            } catch (AutoUpgException e) {
                logger.error(step.getENDetails(), e, step.getDetails());
                result = Constants.ERROR;
            }
        }
        return result;
    }
}
