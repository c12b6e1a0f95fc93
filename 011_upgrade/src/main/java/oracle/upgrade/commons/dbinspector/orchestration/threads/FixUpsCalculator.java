/*
 * Sizes the fixup pool from a count given to setAllFixUps before getThreadCount, using the same
 * rule as ChecksCalculator.
 */
package oracle.upgrade.commons.dbinspector.orchestration.threads;

import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Proposes one thread per fixup, at most one per CPU core.
 */
public class FixUpsCalculator {

    private int allFixUps = 0;

    public FixUpsCalculator(UpgradeConfig uc, UpgLogger logger, SteadyData steadyData) {
    }

    public void setAllFixUps(int allFixUps) {
        this.allFixUps = allFixUps;
    }

    public int getThreadCount() {
        // For example, 3 fixups on 8 cores give 3 threads, and an unset count of 0 still gives 1.
        return new ChecksCalculator(allFixUps).getThreadCount();
    }
}
