/*
 * Stand-in for SQL*Plus, run by stubs/bin/sqlplus as "sqlplus -S / as sysdba" with the script on
 * standard input. The database is an H2 file database in Oracle mode, $STUB_STATE/db/<ORACLE_SID>
 * for a non-CDB or the root of a CDB, and $STUB_STATE/db/<ORACLE_SID>_<CONTAINER> for a PDB; it is
 * created on first use, so a seed script run through this stand-in makes it.
 * Understood: SET (ignored), EXIT/QUIT, "@file", "@?/file" (? is $ORACLE_HOME) and START file,
 * SPOOL file|OFF, "alter session set container=X", "alter system set p=v" (an update of
 * SYS.V$PARAMETER), SQL ended by ';', and PL/SQL blocks (DECLARE/BEGIN ... ending with a '/' line),
 * which go to H2 as they are. Two kinds of Oracle statement are recorded in tables instead, as the
 * dictionary shows them: "create [or replace] directory D as 'path'" in SYS.DBA_DIRECTORIES and
 * "grant p1, p2 on directory D to U" in SYS.DBA_TAB_PRIVS (GRANTEE, TABLE_NAME, PRIVILEGE). Rows are
 * printed one a line, columns separated by a space; errors as "ORA-nnnnn: message" lines, nnnnn
 * being H2's error code.
 * The instance and its containers, kept in the root's tables: STARTUP [FORCE] [MOUNT|UPGRADE]
 * [PFILE=f] and SHUTDOWN set SYS.V$INSTANCE.STATUS (SHUTDOWN while down: then other statements
 * get ORA-01034) and SYS.V$DATABASE.OPEN_MODE; ALTER DATABASE MOUNT|OPEN [READ ONLY]; ALTER
 * PLUGGABLE DATABASE [p] OPEN [READ ONLY|UPGRADE] [FORCE]|CLOSE, and SHUTDOWN in a PDB, set
 * SYS.V$PDBS.OPEN_MODE of the root and of the PDB's own database; CREATE SPFILE [='f'] FROM
 * PFILE='f' copies the file ($ORACLE_HOME/dbs/spfile<SID>.ora, '+DG...' under $STUB_STATE/asm/);
 * CREATE|DROP RESTORE POINT r [GUARANTEE FLASHBACK DATABASE] are rows of SYS.V$RESTORE_POINT.
 * Non-CDB to PDB: "exec dbms_pdb.describe(pdb_descr_file => 'f')" writes an XML naming the
 * database's file; a block calling DBMS_PDB.CHECK_PLUG_COMPATIBILITY prints YES, or NO when
 * SYS.PDB_PLUG_IN_VIOLATIONS holds a pending ERROR for the PDB; CREATE PLUGGABLE DATABASE p USING
 * 'f' copies (moves, with NOCOPY) that file to <ORACLE_SID>_<p>, MOUNTED.
 */
package stubs.sqlplus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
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

    private static final Set<String> COMMANDS = Set.of("startup", "shutdown", "spool", "exec", "execute");
    private static final Pattern PFILE = Pattern.compile("(?i)pfile\\s*=\\s*'?([^'\\s]+)'?");
    private static final Pattern CREATE_SPFILE =
            Pattern.compile("(?is)create\\s+spfile\\s*(?:=\\s*'([^']*)')?\\s*from\\s+pfile\\s*=\\s*'([^']*)'\\s*");
    private static final Pattern ALTER_DATABASE =
            Pattern.compile("(?is)alter\\s+database\\s+(mount|open(?:\\s+read\\s+(?:only|write))?)\\s*");
    private static final Pattern ALTER_PDB =
            Pattern.compile("(?is)alter\\s+pluggable\\s+database\\s+(?:\"?([\\w$#]+)\"?\\s+)?((?:open|close)\\b.*)");
    private static final Pattern CREATE_PDB =
            Pattern.compile("(?is)create\\s+pluggable\\s+database\\s+\"?([\\w$#]+)\"?\\s+using\\s+'([^']*)'(.*)");
    private static final Pattern DESCRIBE = Pattern.compile(
            "(?is)exec(?:ute)?\\s+dbms_pdb\\.describe\\s*\\(\\s*pdb_descr_file\\s*=>\\s*'([^']*)'\\s*\\)\\s*");
    private static final Pattern CHECK_PLUG = Pattern.compile("(?is)dbms_pdb\\.check_plug_compatibility\\s*\\("
            + "\\s*pdb_descr_file\\s*=>\\s*'([^']*)'\\s*,\\s*pdb_name\\s*=>\\s*'([^']*)'");
    private static final Pattern RESTORE_POINT = Pattern.compile(
            "(?is)(create|drop)\\s+restore\\s+point\\s+\"?([\\w$#]+)\"?(\\s+guarantee\\s+flashback\\s+database)?\\s*");

    private final PrintStream console = System.out;
    private final String sid;
    private final File dbDir;
    private PrintStream spooled = null;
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
                if (text.startsWith("@") || word.equals("start")) {
                    if (!script(text.substring(word.equals("start") ? 5 : 1).trim().split("\\s+")[0])) {
                        return false;
                    }
                    continue;
                }
                if (COMMANDS.contains(word)) {
                    execute(text.replaceAll(";$", ""));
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
            } else if (instanceCommand(sql)) {
                return;
            } else if (down()) {
                System.out.println("ORA-01034: ORACLE not available");
            } else if (databaseCommand(sql)) {
                return;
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

    /**
     * SPOOL, STARTUP, SHUTDOWN and CREATE SPFILE, which also work while the instance is down.
     *
     * @return whether sql was one of them
     */
    private boolean instanceCommand(String sql) throws SQLException, InterruptedException {
        String text = sql.trim().toLowerCase();
        Matcher spfile = CREATE_SPFILE.matcher(sql);
        if (text.startsWith("spool")) {
            spool(sql.trim().substring(5).trim());
        } else if (text.startsWith("startup")) {
            if (!down() && !text.matches("startup\\s+force.*")) {
                System.out.println("ORA-01081: cannot start already-running ORACLE - shut it down first");
                return true;
            }
            Matcher pfile = PFILE.matcher(sql);
            if (pfile.find() && !new File(pfile.group(1)).isFile()) {
                System.out.println("ORA-01078: failure in processing system parameters");
                System.out.println("LRM-00109: could not open parameter file '" + pfile.group(1) + "'");
                return true;
            }
            boolean mount = text.matches(".*\\smount\\b.*");
            instance(mount ? "MOUNTED" : text.matches(".*\\supgrade\\b.*") ? "OPEN MIGRATE" : "OPEN",
                    mount ? "MOUNTED" : "READ WRITE");
            System.out.println("ORACLE instance started.");
            System.out.println(mount ? "Database mounted." : "Database opened.");
        } else if (text.startsWith("shutdown")) {
            if (!dbName.equals(sid)) {
                pdb(dbName.substring(sid.length() + 1), "MOUNTED", false);
            } else if (down()) {
                System.out.println("ORA-01034: ORACLE not available");
            } else {
                instance("SHUTDOWN", "MOUNTED");
                System.out.println("ORACLE instance shut down.");
            }
        } else if (spfile.matches()) {
            File from = new File(spfile.group(2));
            String to = spfile.group(1) == null ? System.getenv("ORACLE_HOME") + "/dbs/spfile" + sid + ".ora"
                    : spfile.group(1).startsWith("+") ? System.getenv("STUB_STATE") + "/asm/" + spfile.group(1).substring(1)
                    : spfile.group(1);
            if (to.matches(".*/asm/[^/]+")) {
                to += "/spfile" + sid + ".ora";
            }
            if (!from.isFile()) {
                System.out.println("ORA-01078: failure in processing system parameters");
                System.out.println("LRM-00109: could not open parameter file '" + from + "'");
                return true;
            }
            try {
                Files.createDirectories(new File(to).getParentFile().toPath());
                Files.copy(from.toPath(), new File(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                System.out.println("ORA-27040: file create error: " + e.getMessage());
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * The statements of the database the stand-in does itself: ALTER DATABASE MOUNT|OPEN,
     * ALTER PLUGGABLE DATABASE, CREATE PLUGGABLE DATABASE, CREATE|DROP RESTORE POINT, and the
     * DBMS_PDB describe and plug-in check.
     *
     * @return whether sql was one of them
     */
    private boolean databaseCommand(String sql) throws SQLException, InterruptedException {
        Matcher database = ALTER_DATABASE.matcher(sql);
        Matcher pdb = ALTER_PDB.matcher(sql);
        Matcher create = CREATE_PDB.matcher(sql);
        Matcher describe = DESCRIBE.matcher(sql);
        Matcher check = CHECK_PLUG.matcher(sql);
        Matcher restorePoint = RESTORE_POINT.matcher(sql);
        if (database.matches()) {
            String mode = database.group(1).toLowerCase();
            instance(mode.equals("mount") ? "MOUNTED" : "OPEN",
                    mode.equals("mount") ? "MOUNTED" : mode.contains("only") ? "READ ONLY" : "READ WRITE");
        } else if (pdb.matches()) {
            String name = pdb.group(1) != null ? pdb.group(1).toUpperCase() : dbName.substring(sid.length() + 1);
            String what = pdb.group(2).toLowerCase();
            this.pdb(name, what.startsWith("close") ? "MOUNTED" : what.contains("read only") ? "READ ONLY"
                    : what.contains("upgrade") ? "MIGRATE" : "READ WRITE", what.contains("force"));
        } else if (create.matches()) {
            createPdb(create.group(1).toUpperCase(), new File(create.group(2)), create.group(3).toUpperCase().contains("NOCOPY"));
        } else if (describe.matches()) {
            try {
                Files.write(new File(describe.group(1)).toPath(), List.of("<PDB>", "<pdbname>" + dbName + "</pdbname>",
                        "<file>" + new File(dbDir, dbName + ".mv.db").getAbsolutePath() + "</file>", "</PDB>"));
            } catch (IOException e) {
                System.out.println("ORA-65026: XML metadata file error: " + e.getMessage());
            }
        } else if (check.find()) {
            if (!new File(check.group(1)).isFile()) {
                System.out.println("ORA-65026: XML metadata file error: " + check.group(1));
                return true;
            }
            try (PreparedStatement count = connection().prepareStatement("SELECT COUNT(*) FROM SYS.PDB_PLUG_IN_VIOLATIONS"
                    + " WHERE UPPER(NAME) = UPPER(?) AND TYPE = 'ERROR' AND STATUS = 'PENDING'")) {
                count.setString(1, check.group(2));
                ResultSet rows = count.executeQuery();
                rows.next();
                System.out.println(rows.getInt(1) == 0 ? "YES" : "NO");
            }
        } else if (restorePoint.matches()) {
            String name = restorePoint.group(2).toUpperCase();
            boolean drop = restorePoint.group(1).equalsIgnoreCase("drop");
            try (PreparedStatement change = connection().prepareStatement(drop
                    ? "DELETE FROM SYS.V$RESTORE_POINT WHERE NAME = ?"
                    : "INSERT INTO SYS.V$RESTORE_POINT SELECT ?, ? FROM DUAL WHERE NOT EXISTS"
                            + " (SELECT 1 FROM SYS.V$RESTORE_POINT WHERE NAME = ?)")) {
                change.setString(1, name);
                if (!drop) {
                    change.setString(2, restorePoint.group(3) == null ? "NO" : "YES");
                    change.setString(3, name);
                }
                if (change.executeUpdate() == 0) {
                    System.out.println(drop ? "ORA-38780: Restore point '" + name + "' does not exist."
                            : "ORA-38778: Restore point '" + name + "' already exists.");
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Makes PDB name of the database the XML describes: its H2 file is moved (NOCOPY) or copied
     * to the PDB's, which gets a V$PDBS row in the root and one of its own, MOUNTED.
     */
    private void createPdb(String name, File xml, boolean move) throws SQLException, InterruptedException {
        Matcher file;
        try {
            file = Pattern.compile("<file>(.*)</file>").matcher(new String(Files.readAllBytes(xml.toPath())));
        } catch (IOException e) {
            file = Pattern.compile("$^").matcher("");
        }
        if (!file.find()) {
            System.out.println("ORA-65026: XML metadata file error: " + xml);
            return;
        }
        if (pdbOpenMode(name) != null) {
            System.out.println("ORA-65012: Pluggable database " + name + " already exists.");
            return;
        }
        try {
            Path target = new File(dbDir, sid + "_" + name + ".mv.db").toPath();
            if (move) {
                Files.move(Paths.get(file.group(1)), target);
            } else {
                Files.copy(Paths.get(file.group(1)), target);
            }
        } catch (IOException e) {
            System.out.println("ORA-65005: missing or invalid file name pattern for file: " + e.getMessage());
            return;
        }
        update(sid, "INSERT INTO SYS.V$PDBS (CON_ID, NAME, OPEN_MODE) SELECT NVL(MAX(CON_ID), 2) + 1, ?, 'MOUNTED'"
                + " FROM SYS.V$PDBS", name);
        update(sid + "_" + name, "CREATE TABLE IF NOT EXISTS SYS.V$PDBS (CON_ID NUMBER, NAME VARCHAR2(128), OPEN_MODE VARCHAR2(10))");
        update(sid + "_" + name, "INSERT INTO SYS.V$PDBS (CON_ID, NAME, OPEN_MODE) VALUES (0, ?, 'MOUNTED')", name);
    }

    /**
     * Sets the open mode of a PDB, in the root's V$PDBS and in the PDB's own; opening an open PDB
     * without force, or closing a closed one, is an error.
     */
    private void pdb(String name, String openMode, boolean force) throws SQLException, InterruptedException {
        String current = pdbOpenMode(name);
        if (current == null) {
            System.out.println("ORA-65011: Pluggable database " + name + " does not exist.");
        } else if (!force && current.equals("MOUNTED") == openMode.equals("MOUNTED")) {
            System.out.println(openMode.equals("MOUNTED") ? "ORA-65020: Pluggable database " + name + " already closed"
                    : "ORA-65019: pluggable database " + name + " already open");
        } else {
            update(sid, "UPDATE SYS.V$PDBS SET OPEN_MODE = ? WHERE NAME = ?", openMode, name);
            if (new File(dbDir, sid + "_" + name + ".mv.db").exists()) {
                try {
                    update(sid + "_" + name, "UPDATE SYS.V$PDBS SET OPEN_MODE = ? WHERE NAME = ?", openMode, name);
                } catch (SQLException e) {
                    // a PDB without a V$PDBS of its own
                }
            }
        }
    }

    private String pdbOpenMode(String name) throws SQLException, InterruptedException {
        Connection root = dbName.equals(sid) ? connection() : open(sid);
        try (PreparedStatement query = root.prepareStatement("SELECT OPEN_MODE FROM SYS.V$PDBS WHERE NAME = ?")) {
            query.setString(1, name);
            ResultSet rows = query.executeQuery();
            return rows.next() ? rows.getString(1) : null;
        } finally {
            release(root);
        }
    }

    /**
     * Sets the instance's status (V$INSTANCE) and the database's open mode (V$DATABASE).
     */
    private void instance(String status, String openMode) throws SQLException, InterruptedException {
        update(sid, "UPDATE SYS.V$INSTANCE SET STATUS = ?", status);
        update(sid, "UPDATE SYS.V$DATABASE SET OPEN_MODE = ?", openMode);
    }

    /**
     * Whether the instance of the root (a status SHUTDOWN in V$INSTANCE) is down.
     */
    private boolean down() throws InterruptedException {
        if (!dbName.equals(sid)) {
            return false;
        }
        try (ResultSet column = connection().getMetaData().getColumns(null, "SYS", "V$INSTANCE", "STATUS")) {
            if (!column.next()) {
                return false;
            }
            try (Statement query = connection().createStatement();
                    ResultSet rows = query.executeQuery("SELECT STATUS FROM SYS.V$INSTANCE")) {
                return rows.next() && "SHUTDOWN".equals(rows.getString(1));
            }
        } catch (SQLException e) {
            return false;
        }
    }

    private void update(String db, String sql, String... values) throws SQLException, InterruptedException {
        Connection target = db.equals(dbName) ? connection() : open(db);
        try (PreparedStatement update = target.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                update.setString(i + 1, values[i]);
            }
            update.executeUpdate();
        } finally {
            release(target);
        }
    }

    /**
     * Closes a connection of open(), leaving the current one.
     */
    private void release(Connection other) throws SQLException {
        if (other != connection) {
            other.close();
        }
    }

    /**
     * SPOOL file copies what is printed to the file too, SPOOL OFF ends it.
     */
    private void spool(String file) {
        if (spooled != null) {
            System.out.flush();
            System.setOut(console);
            spooled.close();
            spooled = null;
        }
        if (!file.equalsIgnoreCase("off")) {
            try {
                OutputStream copy = new FileOutputStream(file);
                spooled = new PrintStream(new OutputStream() {
                    @Override
                    public void write(int b) throws IOException {
                        console.write(b);
                        copy.write(b);
                    }

                    @Override
                    public void close() throws IOException {
                        copy.close();
                    }
                }, true);
                System.setOut(spooled);
            } catch (IOException e) {
                System.out.println("SP2-0606: Cannot create SPOOL file \"" + file + "\"");
            }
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
        if (connection == null) {
            connection = open(dbName);
        }
        return connection;
    }

    /**
     * Opens a database of the stand-in, waiting while another sqlplus holds it.
     */
    private Connection open(String name) throws SQLException, InterruptedException {
        String url = "jdbc:h2:file:" + new File(dbDir, name).getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE";
        for (int tries = 1; ; tries++) {
            try {
                return DriverManager.getConnection(url);
            } catch (SQLException e) {
                if (e.getErrorCode() != ErrorCode.DATABASE_ALREADY_OPEN_1 || tries == 600) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    private void close() throws SQLException {
        if (connection != null) {
            connection.close();
            connection = null;
        }
    }
}
