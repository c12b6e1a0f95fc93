/*
 * Stand-in for the database upgrade tool of an Oracle home, run by stubs/bin/dbupgrade with the
 * arguments LOGDIR RELEASE and ORACLE_SID set. It upgrades the H2 database of the sqlplus stand-in,
 * $STUB_STATE/db/<ORACLE_SID>, and of a CDB also <ORACLE_SID>_<PDB> for each row of its
 * SYS.V$PDBS: one phase per container and component of SYS.DBA_REGISTRY sets the component to
 * RELEASE and VALID; the last phase sets SYS.V$INSTANCE to RELEASE and OPEN (the database is left
 * open). Before each phase it stops, with exit code 1, when LOGDIR/catctl_abort.txt exists. It
 * prints "Phase n of m: <container> <component>" as a phase starts, and writes its lines to
 * LOGDIR/catupgrd0.log.
 */
package stubs.dbupgrade;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.h2.api.ErrorCode;

public final class DbUpgrade {

    private DbUpgrade() {
    }

    public static void main(String[] args) throws Exception {
        File logDir = new File(args[0]);
        String release = args[1];
        String sid = System.getenv("ORACLE_SID");
        File dbDir = new File(System.getenv("STUB_STATE"), "db");
        Files.createDirectories(logDir.toPath());
        List<String> containers = new ArrayList<>();
        containers.add(sid);
        List<String[]> phases = new ArrayList<>();
        try (PrintWriter log = new PrintWriter(new File(logDir, "catupgrd0.log"))) {
            for (int c = 0; c < containers.size(); c++) {
                try (Connection db = open(dbDir, containers.get(c))) {
                    if (c == 0 && db.getMetaData().getTables(null, "SYS", "V$PDBS", null).next()) {
                        containers.addAll(column(db, "SELECT NAME FROM SYS.V$PDBS ORDER BY CON_ID", sid + "_"));
                    }
                    for (String component : column(db, "SELECT COMP_ID FROM SYS.DBA_REGISTRY ORDER BY COMP_ID", "")) {
                        phases.add(new String[] {containers.get(c), component});
                    }
                }
            }
            phases.add(new String[] {sid, "V$INSTANCE"});
            for (int p = 0; p < phases.size(); p++) {
                if (new File(logDir, "catctl_abort.txt").exists()) {
                    say(log, "Abort file found: the upgrade stops before phase " + (p + 1));
                    System.exit(1);
                }
                String[] phase = phases.get(p);
                say(log, "Phase " + (p + 1) + " of " + phases.size() + ": " + phase[0] + " " + phase[1]);
                try (Connection db = open(dbDir, phase[0]); PreparedStatement update = db.prepareStatement(
                        p == phases.size() - 1 ? "UPDATE SYS.V$INSTANCE SET VERSION = ?, STATUS = 'OPEN'"
                                : "UPDATE SYS.DBA_REGISTRY SET VERSION = ?, STATUS = 'VALID' WHERE COMP_ID = ?")) {
                    update.setString(1, release);
                    if (p < phases.size() - 1) {
                        update.setString(2, phase[1]);
                    }
                    update.executeUpdate();
                }
            }
            say(log, "Upgrade to " + release + " complete");
        } catch (SQLException | IOException e) {
            System.out.println("Upgrade failed: " + e.getMessage());
            System.exit(1);
        }
    }

    private static void say(PrintWriter log, String line) {
        System.out.println(line);
        log.println(line);
        log.flush();
    }

    private static List<String> column(Connection db, String query, String prefix) throws SQLException {
        List<String> values = new ArrayList<>();
        try (ResultSet rows = db.createStatement().executeQuery(query)) {
            while (rows.next()) {
                values.add(prefix + rows.getString(1));
            }
        }
        return values;
    }

    /**
     * Opens a database of the sqlplus stand-in, waiting while another process holds it.
     */
    private static Connection open(File dbDir, String name) throws SQLException, InterruptedException {
        String url = "jdbc:h2:file:" + new File(dbDir, name).getAbsolutePath() + ";MODE=Oracle;NON_KEYWORDS=VALUE;IFEXISTS=TRUE";
        for (int tries = 1;; tries++) {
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
}
