package oracle.upgrade.commons.pojos;

/**
 * The outcome of running one check in one container. An error message marks a check that could
 * not run.
 */
public class ResultGear {

    private final String conName;
    private final CheckResult result;
    private final boolean successful;
    private final String errorMessage;

    public ResultGear(String conName, CheckResult result, boolean successful, String errorMessage) {
        this.conName = conName;
        this.result = result;
        this.successful = successful;
        this.errorMessage = errorMessage;
    }

    public String getConName() {
        return conName;
    }

    public CheckResult getResult() {
        return result;
    }

    public String getCheckName() {
        return result.getCheckName();
    }

    public boolean isSuccessful() {
        return successful;
    }

    public boolean isExecutionError() {
        return errorMessage != null;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
