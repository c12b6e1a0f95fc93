package oracle.upgrade.commons.processes;

import java.util.HashMap;
import java.util.Map;

import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The Oracle home a program runs from, with the environment it needs there (ORACLE_HOME and
 * ORACLE_SID).
 */
public class ExecutionEnv {

    private final String oracleHome;
    private final String sid;

    private ExecutionEnv(String oracleHome, String sid) {
        this.oracleHome = oracleHome;
        this.sid = sid;
    }

    public static ExecutionEnv getSourceEnv(UpgradeConfig uc) {
        return new ExecutionEnv(uc.getSourceHome(), uc.getSID());
    }

    public static ExecutionEnv getTargetEnv(UpgradeConfig uc) {
        return new ExecutionEnv(uc.getTargetHome(), uc.getSID());
    }

    public String getOracleHome() {
        return oracleHome;
    }

    /**
     * The variables to add to the environment of a process run from this home.
     */
    public Map<String, String> getVariables() {
        Map<String, String> variables = new HashMap<>();
        variables.put("ORACLE_HOME", oracleHome);
        variables.put("ORACLE_SID", sid);
        return variables;
    }
}
