package oracle.upgrade.commons.sql;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * Runs SQL and PL/SQL on the job's database with "sqlplus -S / as sysdba" of the source or target
 * home. The output comes back as its trimmed, non-empty lines; a line starting with ORA-, PLS- or
 * SP2- is thrown as an SQLException.
 */
public class ExecuteSql {

    private static final Pattern ERRORS = Pattern.compile("^(ORA-|PLS-|SP2-)");
    private static final String SETTINGS = "set heading off feedback off pagesize 0 linesize 32767 serveroutput on";

    private final UpgLogger logger;
    private final UpgradeConfig uc;
    private final ExecutionEnv env;

    private ExecuteSql(UpgLogger logger, UpgradeConfig uc, ExecutionEnv env) {
        this.logger = logger;
        this.uc = uc;
        this.env = env;
    }

    public static ExecuteSql execFromSource(UpgLogger logger, UpgradeConfig uc) {
        return new ExecuteSql(logger, uc, ExecutionEnv.getSourceEnv(uc));
    }

    public static ExecuteSql execFromTarget(UpgLogger logger, UpgradeConfig uc) {
        return new ExecuteSql(logger, uc, ExecutionEnv.getTargetEnv(uc));
    }

    public ExecutionEnv getEnv() {
        return env;
    }

    /**
     * Runs in the container the session starts in: the root of a CDB, or the non-CDB.
     */
    public List<String> quickSQL(String sql) throws SQLException {
        return quickSQL(null, sql, true);
    }

    public List<String> quickSQL(String conName, String sql) throws SQLException {
        return quickSQL(conName, sql, true);
    }

    /**
     * @param conName the container to run in; only a CDB switches to it
     * @param log whether the statement goes to the log
     */
    public List<String> quickSQL(String conName, String sql, boolean log) throws SQLException {
        if (log) {
            logger.info("[" + (conName == null ? uc.getSID() : conName) + "] " + sql);
        }
        String script = SETTINGS + "\n"
                + (uc.isCdb() && conName != null ? "alter session set container=" + conName + ";\n" : "")
                + sql + "\nexit\n";
        List<String> cmd = Arrays.asList(env.getOracleHome() + File.separator + "bin" + File.separator + "sqlplus",
                "-S", "/", "as", "sysdba");
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ExecuteProcess(env, logger).startSqlPlusProcess(uc, conName, cmd);
            try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
                in.write(script);
            }
            try (BufferedReader out = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = out.readLine(); line != null; line = out.readLine()) {
                    if (!line.trim().isEmpty()) {
                        lines.add(line.trim());
                    }
                }
            }
            process.waitFor();
        } catch (IOException e) {
            throw new SQLException(e.getMessage(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new SQLException(e);
        }
        for (String line : lines) {
            if (ERRORS.matcher(line).find()) {
                throw new SQLException(line);
            }
        }
        return lines;
    }

    /**
     * @return the value of an initialization parameter as V$PARAMETER shows it, or null when it
     * has none
     */
    public String getParameterValue(String name) throws SQLException {
        String prefix = name.toLowerCase() + "=";
        for (String row : quickSQL("select name || '=' || value from sys.v$parameter;")) {
            if (row.startsWith(prefix)) {
                return row.length() > prefix.length() ? row.substring(prefix.length()) : null;
            }
        }
        return null;
    }
}
