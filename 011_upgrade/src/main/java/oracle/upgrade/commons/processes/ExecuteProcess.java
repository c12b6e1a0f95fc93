package oracle.upgrade.commons.processes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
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

    /**
     * Runs a command to its end and keeps its output, the error stream included.
     *
     * @param workDir the folder it runs in, null for the current one
     * @param input what it reads on its standard input, null for nothing
     * @param failureTolerated whether a failure is only an information in the log, as the caller
     * tolerates some
     */
    public ProcessResult doCmds(List<String> cmds, String workDir, String input, boolean failureTolerated) {
        logger.info(String.join(" ", cmds));
        ProcessBuilder builder = new ProcessBuilder(cmds).redirectErrorStream(true);
        builder.environment().putAll(env.getVariables());
        if (workDir != null) {
            builder.directory(new File(workDir));
        }
        try {
            Process process = builder.start();
            try (OutputStream in = process.getOutputStream()) {
                if (input != null) {
                    in.write(input.getBytes(StandardCharsets.UTF_8));
                }
            }
            String output;
            try (InputStream out = process.getInputStream()) {
                output = new String(out.readAllBytes(), StandardCharsets.UTF_8);
            }
            ProcessResult result = new ProcessResult(process.waitFor(), output);
            if (result.wasSuccessful() || failureTolerated) {
                logger.info(output);
            } else {
                logger.warn(output);
            }
            return result;
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return new ProcessResult(-1, String.valueOf(e.getMessage()));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return new ProcessResult(-1, String.valueOf(e));
        }
    }

    /**
     * The exit code and output of a command.
     */
    public static final class ProcessResult {

        private final int exitCode;
        private final String rawOutput;

        ProcessResult(int exitCode, String rawOutput) {
            this.exitCode = exitCode;
            this.rawOutput = rawOutput;
        }

        public String getRawOutput() {
            return rawOutput;
        }

        public boolean wasSuccessful() {
            return exitCode == 0;
        }
    }
}
