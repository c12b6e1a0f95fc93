/*
 * Holds which fixup ran in which container and whether it hit a runtime error.
 */
package oracle.upgrade.commons.pojos;

/**
 * The outcome of running one fixup in one container.
 */
public class FixupResult {

    private final String conName;
    private final String checkName;
    /**
     * True when running the fixup failed with an error, not just an unfavourable outcome.
     */
    private final boolean runtimeError;

    public FixupResult(String conName, String checkName, boolean runtimeError) {
        this.conName = conName;
        this.checkName = checkName;
        this.runtimeError = runtimeError;
    }

    public String getConName() {
        return conName;
    }

    public String getCheckName() {
        return checkName;
    }

    public boolean isRuntimeError() {
        return runtimeError;
    }
}
