package oracle.upgrade.autoupgrade.utils.schema;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * The instance of a job's database, reached through the source or the target home: its status and
 * open mode, and those of its PDBs, and the statements that start, stop and open them.
 */
public class Database {

    private final UpgLogger logger;
    private final UpgradeConfig uc;
    private final ExecuteSql sql;
    private final String stage;

    private Database(UpgLogger logger, UpgradeConfig uc, ExecuteSql sql, String stage) {
        this.logger = logger;
        this.uc = uc;
        this.sql = sql;
        this.stage = stage;
    }

    public static Database useSource(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, uc, ExecuteSql.execFromSource(logger, uc), stage);
    }

    public static Database useTarget(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, uc, ExecuteSql.execFromTarget(logger, uc), stage);
    }

    /**
     * @return "instance@spfile" for each instance of the database (GV$PARAMETER)
     */
    public List<String> getSpfileInfo() throws SQLException {
        return sql.quickSQL("select inst_id || '@' || value from sys.gv$parameter where name = 'spfile';");
    }

    /**
     * Shuts the instance down; one that is down already (ORA-01034) is left so.
     */
    public void shutDownDatabase() throws AutoUpgException {
        try {
            sql.quickSQL(Constants.SHUTDOWN_IMMEDIATE);
        } catch (SQLException e) {
            if (!e.getMessage().startsWith("ORA-01034")) {
                throw new AutoUpgException(e.getMessage());
            }
            logger.info(this + " " + stage + ": " + e.getMessage());
        }
    }

    /**
     * Starts the instance anew for a stage: before the upgrade for the upgrade, with the
     * during-upgrade parameter file; after it, from its own parameters.
     */
    public void restartDB(Stage restartStage) throws AutoUpgException {
        shutDownDatabase();
        execute(restartStage.isPost() ? Constants.STARTUP
                : Constants.STARTUP_PFILE.replace("[]", pfile(PFileScope.DURING_UPGRADE)) + " upgrade");
    }

    /**
     * Starts the instance with the parameter file; a failure is logged.
     */
    public void dbOpenNormal(String pfile) {
        try {
            sql.quickSQL(Constants.STARTUP_PFILE.replace("[]", pfile));
        } catch (SQLException e) {
            logger.error(uc.getSID() + " " + stage + ": " + e.getMessage(), e);
        }
    }

    public void dbOpenReadOnly() throws AutoUpgException {
        execute(Constants.STARTUP_MOUNT + "\n" + Constants.ALTER_DATABASE_RO);
    }

    /**
     * Starts the instance for the upgrade with the parameter file, the PDBs of a CDB left closed.
     *
     * @return 0, or 1 when it failed
     */
    public int dbOpenForUpgradeRootOnly(String pfile) {
        try {
            sql.quickSQL(Constants.STARTUP_PFILE.replace("[]", pfile) + " upgrade");
            return Constants.SUCCESS;
        } catch (SQLException e) {
            logger.error(uc.getSID() + " " + stage + ": " + e.getMessage(), e);
            return Constants.ERROR;
        }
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

    /**
     * Opens a PDB in the mode, whether it is closed or open in another mode.
     */
    public void dbOpenPDB(DBOpenMode openMode, String conName) throws AutoUpgException {
        execute(Constants.OPEN_PLUGGABLE_DB.replace("[]", conName)
                .replace(" open;", openMode.isReadOnly() ? " open read only force;" : " open force;"));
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

    private String pfile(PFileScope scope) {
        return new File(uc.path(Directories.TEMP_DIR.name()), scope.getFileName(uc.getSID())).getPath();
    }

    /**
     * The instance and the home it is reached through, e.g. "DB12 (/u01/app/oracle/product/12)".
     */
    @Override
    public String toString() {
        return uc.getSID() + " (" + sql.getEnv().getOracleHome() + ")";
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
