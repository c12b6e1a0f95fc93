package oracle.upgrade.commons.processes;

import java.io.IOException;
import java.util.List;

import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Starts programs of an Oracle home with that home's environment.
 */
public class ExecuteProcess {

    private final ExecutionEnv env;
    private final UpgLogger logger;

    public ExecuteProcess(ExecutionEnv env, UpgLogger logger) {
        this.env = env;
        this.logger = logger;
    }

    /**
     * Starts SQL*Plus for the database of uc; the caller writes the script to its standard input
     * and reads the output, which holds the error stream too.
     *
     * @param conName the container the script is for
     * @param sqlplusCmd the command line, the sqlplus program first
     */
    public Process startSqlPlusProcess(UpgradeConfig uc, String conName, List<String> sqlplusCmd) throws IOException {
        logger.debug(uc.getSID() + " " + conName + ": " + String.join(" ", sqlplusCmd));
        ProcessBuilder builder = new ProcessBuilder(sqlplusCmd).redirectErrorStream(true);
        builder.environment().putAll(env.getVariables());
        return builder.start();
    }
}
