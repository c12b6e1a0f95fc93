/*
 * Stand-in for SQL*Plus, run by stubs/bin/sqlplus as "sqlplus -S / as sysdba" with the script on
 * standard input. The database is an H2 file database in Oracle mode, $STUB_STATE/db/<ORACLE_SID>
 * for a non-CDB or the root of a CDB, and $STUB_STATE/db/<ORACLE_SID>_<CONTAINER> for a PDB; it is
 * created on first use, so a seed script run through this stand-in makes it.
 * Understood: SET (ignored), EXIT/QUIT, "@file" and "@?/file" (? is $ORACLE_HOME), "alter session
 * set container=X", "alter system set p=v" (an update of SYS.V$PARAMETER), SQL ended by ';', and
 * PL/SQL blocks (DECLARE/BEGIN ... ending with a '/' line), which go to H2 as they are. Two kinds
 * of Oracle statement are recorded in tables instead, as the dictionary shows them: "create [or
 * replace] directory D as 'path'" in SYS.DBA_DIRECTORIES and "grant p1, p2 on directory D to U" in
 * SYS.DBA_TAB_PRIVS (GRANTEE, TABLE_NAME, PRIVILEGE). Rows are
 * printed one a line, columns separated by a space; errors as "ORA-nnnnn: message" lines, nnnnn
 * being H2's error code.
 */
package stubs.sqlplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.api.ErrorCode;

public final class SqlPlus {

    private static final Pattern CONTAINER =
            Pattern.compile("(?is)alter\\s+session\\s+set\\s+container\\s*=\\s*\"?([\\w$#]+)\"?\\s*");
    private static final Pattern ALTER_SYSTEM =
            Pattern.compile("(?is)alter\\s+system\\s+set\\s+(\\w+)\\s*=\\s*('[^']*'|\\S+).*");
    private static final Pattern DIRECTORY = Pattern.compile(
            "(?is)create\\s+(?:or\\s+replace\\s+)?directory\\s+\"?([\\w$#]+)\"?\\s+as\\s+'((?:[^']|'')*)'\\s*");
    private static final Pattern GRANT_DIRECTORY = Pattern.compile(
            "(?is)grant\\s+(.+?)\\s+on\\s+directory\\s+\"?([\\w$#]+)\"?\\s+to\\s+\"?([\\w$#]+)\"?\\s*");

    private final String sid;
    private final File dbDir;
    private String dbName;
    private Connection connection = null;

    private SqlPlus(String sid, File dbDir) {
        this.sid = sid;
        this.dbDir = dbDir;
        this.dbName = sid;
    }

    public static void main(String[] args) throws Exception {
        String sid = System.getenv("ORACLE_SID");
        if (sid == null || sid.isEmpty()) {
            System.out.println("ORA-12162: ORACLE_SID is not set");
            System.exit(1);
        }
        SqlPlus sqlplus = new SqlPlus(sid, new File(System.getenv("STUB_STATE"), "db"));
        try {
            sqlplus.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        } finally {
            sqlplus.close();
            System.out.flush();
        }
    }

    /**
     * @return false once EXIT was read
     */
    private boolean run(BufferedReader in) throws IOException, InterruptedException {
        StringBuilder statement = new StringBuilder();
        boolean block = false;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String text = line.trim();
            if (statement.length() == 0) {
                String word = text.split("[\\s;]+", 2)[0].toLowerCase();
                if (text.isEmpty() || text.startsWith("--") || text.equals("/") || word.equals("set")) {
                    continue;
                }
                if (word.equals("exit") || word.equals("quit")) {
                    return false;
                }
                if (text.startsWith("@")) {
                    if (!script(text.substring(1).trim().split("\\s+")[0])) {
                        return false;
                    }
                    continue;
                }
                block = word.equals("declare") || word.equals("begin");
            }
            if (block && text.equals("/")) {
                execute(statement.toString());
                statement.setLength(0);
                continue;
            }
            statement.append(line).append('\n');
            if (!block && text.endsWith(";")) {
                String sql = statement.toString().trim();
                execute(sql.substring(0, sql.length() - 1));
                statement.setLength(0);
            }
        }
        return true;
    }

    private boolean script(String name) throws IOException, InterruptedException {
        if (name.startsWith("?")) {
            name = System.getenv("ORACLE_HOME") + name.substring(1);
        }
        File file = new File(name.contains(".") ? name : name + ".sql");
        if (!file.isFile()) {
            System.out.println("SP2-0310: cannot open file \"" + file + "\"");
            return true;
        }
        try (BufferedReader in = Files.newBufferedReader(file.toPath())) {
            return run(in);
        }
    }

    private void execute(String sql) throws InterruptedException {
        Matcher container = CONTAINER.matcher(sql);
        Matcher parameter = ALTER_SYSTEM.matcher(sql);
        Matcher directory = DIRECTORY.matcher(sql);
        Matcher grant = GRANT_DIRECTORY.matcher(sql);
        try {
            if (container.matches()) {
                String name = container.group(1).toUpperCase();
                close();
                dbName = name.equals("CDB$ROOT") ? sid : sid + "_" + name;
            } else if (parameter.matches()) {
                alterSystem(parameter.group(1).toLowerCase(), parameter.group(2).replaceAll("^'|'$", ""));
            } else if (directory.matches()) {
                record("MERGE INTO SYS.DBA_DIRECTORIES KEY (DIRECTORY_NAME) VALUES (?, ?)",
                        directory.group(1).toUpperCase(), directory.group(2).replace("''", "'"));
            } else if (grant.matches()) {
                for (String privilege : grant.group(1).split("\\s*,\\s*")) {
                    record("MERGE INTO SYS.DBA_TAB_PRIVS KEY (GRANTEE, TABLE_NAME, PRIVILEGE) VALUES (?, ?, ?)",
                            grant.group(3).toUpperCase(), grant.group(2).toUpperCase(), privilege.toUpperCase());
                }
            } else {
                try (Statement statement = connection().createStatement()) {
                    if (statement.execute(sql)) {
                        print(statement.getResultSet());
                    }
                }
            }
        } catch (SQLException e) {
            String message = e.getMessage().split("\n")[0];
            int end = message.indexOf("; SQL statement:");
            System.out.printf("ORA-%05d: %s%n", e.getErrorCode(), end < 0 ? message : message.substring(0, end));
        }
    }

    private void alterSystem(String name, String value) throws SQLException, InterruptedException {
        try (PreparedStatement update = connection().prepareStatement(
                "UPDATE SYS.V$PARAMETER SET VALUE = ?, ISMODIFIED = 'SYSTEM_MOD' WHERE NAME = ?")) {
            update.setString(1, value);
            update.setString(2, name);
            if (update.executeUpdate() == 0) {
                System.out.println("ORA-02065: no parameter " + name);
            }
        }
    }

    /**
     * Writes a row of the dictionary tables of directories and their grants, making them first.
     */
    private void record(String merge, String... values) throws SQLException, InterruptedException {
        try (Statement ddl = connection().createStatement()) {
            ddl.execute("CREATE SCHEMA IF NOT EXISTS SYS");
            ddl.execute("CREATE TABLE IF NOT EXISTS SYS.DBA_DIRECTORIES (DIRECTORY_NAME VARCHAR2(128) PRIMARY KEY, "
                    + "DIRECTORY_PATH VARCHAR2(4000))");
            ddl.execute("CREATE TABLE IF NOT EXISTS SYS.DBA_TAB_PRIVS (GRANTEE VARCHAR2(128), TABLE_NAME VARCHAR2(128), "
                    + "PRIVILEGE VARCHAR2(40), PRIMARY KEY (GRANTEE, TABLE_NAME, PRIVILEGE))");
        }
        try (PreparedStatement row = connection().prepareStatement(merge)) {
            for (int i = 0; i < values.length; i++) {
                row.setString(i + 1, values[i]);
            }
            row.executeUpdate();
        }
    }

    private static void print(ResultSet rows) throws SQLException {
        int columns = rows.getMetaData().getColumnCount();
        while (rows.next()) {
            List<String> values = new ArrayList<>();
            for (int i = 1; i <= columns; i++) {
                String value = rows.getString(i);
                values.add(value == null ? "" : value);
            }
            System.out.println(String.join(" ", values));
        }
    }

    /**
     * Opens the current database, waiting while another sqlplus holds it.
     */
    private Connection connection() throws SQLException, InterruptedException {
        String url = "jdbc:h2:file:" + new File(dbDir, dbName).getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
        for (int tries = 1; connection == null; tries++) {
            try {
                connection = DriverManager.getConnection(url);
            } catch (SQLException e) {
                if (e.getErrorCode() != ErrorCode.DATABASE_ALREADY_OPEN_1 || tries == 600) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        return connection;
    }

    private void close() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
