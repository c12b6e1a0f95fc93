package oracle.upgrade.commons.dbinspector.orchestration.threads;

import oracle.upgrade.commons.context.Constants;

/**
 * Proposes one thread per check, at most one per CPU core.
 */
public class ChecksCalculator {

    private final int checks;

    public ChecksCalculator(int checks) {
        this.checks = checks;
    }

    public int getThreadCount() {
        return Math.max(1, Math.min(Constants.CPU_CORES, checks));
    }
}
