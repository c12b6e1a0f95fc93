package oracle.upgrade.autoupgrade.utils.schema;

import java.sql.SQLException;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * The instance of a job's database, reached through the source or the target home: its status and
 * open mode, and those of its PDBs, and the statements that open them.
 */
public class Database {

    private final UpgLogger logger;
    private final ExecuteSql sql;
    private final String stage;

    private Database(UpgLogger logger, ExecuteSql sql, String stage) {
        this.logger = logger;
        this.sql = sql;
        this.stage = stage;
    }

    public static Database useSource(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, ExecuteSql.execFromSource(logger, uc), stage);
    }

    public static Database useTarget(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, ExecuteSql.execFromTarget(logger, uc), stage);
    }

    /**
     * @return the status of the instance (V$INSTANCE), CLOSED when it does not answer
     */
    public DBStatus getDbStatus() {
        try {
            String status = sql.quickSQL("select status from sys.v$instance;").get(0);
            for (DBStatus value : DBStatus.values()) {
                if (value.getColumnVal().equals(status)) {
                    return value;
                }
            }
        } catch (SQLException | IndexOutOfBoundsException e) {
            logger.warn(stage + ": " + e.getMessage(), e);
        }
        return DBStatus.CLOSED;
    }

    /**
     * @return the open mode of the database (V$DATABASE), MOUNTED when it is not open or does not
     * answer
     */
    public DBOpenMode getDbOpenMode() {
        try {
            return openMode(sql.quickSQL("select open_mode from sys.v$database;").get(0));
        } catch (SQLException | IndexOutOfBoundsException e) {
            logger.warn(stage + ": " + e.getMessage(), e);
            return DBOpenMode.MOUNTED;
        }
    }

    /**
     * The status of a PDB, from its open mode: MIGRATE is open for the upgrade, MOUNTED is closed.
     */
    public DBStatus getDbStatus(String conName) throws AutoUpgException {
        String openMode = pdbOpenMode(conName);
        if (openMode.equals("MIGRATE")) {
            return DBStatus.OPEN_MIGRATE;
        }
        return openMode.equals(DBOpenMode.MOUNTED.getColumnVal()) ? DBStatus.CLOSED : DBStatus.OPEN;
    }

    public DBOpenMode getDbOpenMode(String conName) throws AutoUpgException {
        String openMode = pdbOpenMode(conName);
        return openMode.equals("MIGRATE") ? DBOpenMode.READ_WRITE : openMode(openMode);
    }

    public void setPdbSeedReadOnly() throws AutoUpgException {
        execute("alter pluggable database PDB$SEED close immediate;\n" + Constants.OPEN_PLUGGABLE_SEED);
    }

    public void dbOpenPDB(DBOpenMode openMode, String conName) throws AutoUpgException {
        String open = Constants.OPEN_PLUGGABLE_DB.replace("[]", conName);
        execute("alter pluggable database " + conName + " close immediate;\n"
                + (openMode.isReadOnly() ? open.replace(" open;", " open read only;") : open));
    }

    /**
     * Restarts the instance of the database of uc in the status and open mode asked; a failure is
     * logged.
     */
    public void openDB(DBStatus status, DBOpenMode openMode, UpgradeConfig uc) {
        String startup = Constants.STARTUP;
        if (status == DBStatus.OPEN_MIGRATE) {
            startup = Constants.STARTUP + " upgrade";
        } else if (openMode.isReadOnly()) {
            startup = Constants.STARTUP_MOUNT + "\n" + Constants.ALTER_DATABASE_RO;
        }
        try {
            sql.quickSQL(Constants.SHUTDOWN_IMMEDIATE + "\n" + startup);
        } catch (SQLException e) {
            logger.error(uc.getSID() + " " + stage + ": " + e.getMessage(), e);
        }
    }

    private String pdbOpenMode(String conName) throws AutoUpgException {
        try {
            List<String> rows = sql.quickSQL(conName, "select open_mode from sys.v$pdbs;");
            if (rows.isEmpty()) {
                throw new AutoUpgException(conName);
            }
            return rows.get(0);
        } catch (SQLException e) {
            throw new AutoUpgException(e.getMessage());
        }
    }

    private void execute(String statements) throws AutoUpgException {
        try {
            sql.quickSQL(statements);
        } catch (SQLException e) {
            throw new AutoUpgException(e.getMessage());
        }
    }

    private static DBOpenMode openMode(String value) {
        for (DBOpenMode mode : DBOpenMode.values()) {
            if (mode.getColumnVal().equals(value)) {
                return mode;
            }
        }
        return DBOpenMode.MOUNTED;
    }
}
