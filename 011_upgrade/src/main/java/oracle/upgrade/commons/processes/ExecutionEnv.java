package oracle.upgrade.commons.processes;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The Oracle home a program runs from, with the environment it needs there (ORACLE_HOME and
 * ORACLE_SID, and the variables of the entry's "env" setting).
 */
public class ExecutionEnv {

    private final String oracleHome;
    private final String sid;
    private final String customEnv;

    private ExecutionEnv(String oracleHome, String sid, String customEnv) {
        this.oracleHome = oracleHome;
        this.sid = sid;
        this.customEnv = customEnv;
    }

    public static ExecutionEnv getSourceEnv(UpgradeConfig uc) {
        return new ExecutionEnv(uc.getSourceHome(), uc.getSID(), uc.getCustomEnv());
    }

    public static ExecutionEnv getTargetEnv(UpgradeConfig uc) {
        return new ExecutionEnv(uc.getTargetHome(), uc.getSID(), uc.getCustomEnv());
    }

    /**
     * The form of the "env" setting: NAME=value pairs separated by commas.
     */
    public static Pattern getParameterPattern() {
        return Pattern.compile("^\\w+=[^,]+(,\\w+=[^,]+)*$");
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
        if (!customEnv.equals("N/A")) {
            for (String pair : customEnv.split(",")) {
                variables.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        return variables;
    }
}
