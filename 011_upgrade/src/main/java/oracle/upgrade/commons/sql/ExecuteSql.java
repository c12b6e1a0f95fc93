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
 * Runs SQL and PL/SQL on the job's database (or its target CDB) with "sqlplus -S / as sysdba" of
 * the source or target home. The output comes back as its trimmed, non-empty lines; a line starting with ORA-, PLS- or
 * SP2- is thrown as an SQLException.
 */
public class ExecuteSql {

    private static final Pattern ERRORS = Pattern.compile("^(ORA-|PLS-|SP2-)");
    private static final String SETTINGS = "set heading off feedback off pagesize 0 linesize 32767 serveroutput on";

    private final UpgLogger logger;
    private final UpgradeConfig uc;
    private final ExecutionEnv env;
    private final boolean targetCdb;

    private ExecuteSql(UpgLogger logger, UpgradeConfig uc, ExecutionEnv env, boolean targetCdb) {
        this.logger = logger;
        this.uc = uc;
        this.env = env;
        this.targetCdb = targetCdb;
    }

    public static ExecuteSql execFromSource(UpgLogger logger, UpgradeConfig uc) {
        return new ExecuteSql(logger, uc, ExecutionEnv.getSourceEnv(uc), false);
    }

    public static ExecuteSql execFromTarget(UpgLogger logger, UpgradeConfig uc) {
        return new ExecuteSql(logger, uc, ExecutionEnv.getTargetEnv(uc), false);
    }

    /**
     * The entry's target CDB (target_cdb), through the target home.
     */
    public static ExecuteSql execFromTargetCDB(UpgLogger logger, UpgradeConfig uc) {
        return new ExecuteSql(logger, uc, ExecutionEnv.getTargetCDBEnv(uc), true);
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
                + container(conName)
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
     * @return the first line of the output, "" when there is none
     */
    public String simpleQuery(String sql) throws SQLException {
        List<String> lines = quickSQL(sql);
        return lines.isEmpty() ? "" : lines.get(0);
    }

    /**
     * @return the first line of the output in the container, "" when there is none, null on an
     * error
     */
    public String simpleQueryNoError(String conName, String sql) {
        try {
            List<String> lines = quickSQL(conName, sql);
            return lines.isEmpty() ? "" : lines.get(0);
        } catch (SQLException e) {
            logger.warn(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Runs a script file in a SQL*Plus process the caller started and reads the output of, and
     * waits for the process to end.
     *
     * @param settings whether the script runs with the settings of quickSQL (no headings, no
     * feedback)
     * @param log whether the script goes to the log
     */
    public void executeSqlScript(Process process, String conName, String file, UpgradeConfig uc, boolean settings,
            boolean log) throws IOException, InterruptedException {
        String script = (settings ? SETTINGS + "\n" : "") + container(conName) + "@" + file + "\nexit\n";
        if (log) {
            logger.info("[" + uc.getSID() + "] " + script);
        }
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(script);
        }
        process.waitFor();
    }

    private String container(String conName) {
        return (uc.isCdb() || targetCdb) && conName != null ? "alter session set container=" + conName + ";\n" : "";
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
