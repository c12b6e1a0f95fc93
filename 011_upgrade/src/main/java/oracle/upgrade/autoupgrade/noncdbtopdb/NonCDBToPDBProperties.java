/*
 * Holds the settings and handles shared by the non-CDB to PDB tasks: the config, a logger, the
 * stage, the target PDB name, temp and XML descriptor paths, database and SQL accessors, started
 * processes and an abort flag. It is built through NonCDBBuilder. The constructor chooses whether
 * the original database is reached through the source or the target home.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb;

import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.sql.ExecuteSql;

public class NonCDBToPDBProperties {

    private final int convertJob;
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final Stage stage;
    private final String targetPdbName;
    private final String tempPath;
    private final String xmlDescFullPath;
    private final Database originalDB;
    private final ExecuteSql originalDBSql;
    private final ExecuteSql targetCDBSql;
    private final List<Process> processList = new ArrayList<>(2);
    private boolean abortInitiated = false;

    private NonCDBToPDBProperties(NonCDBBuilder nonCDBBuilder) {
        this.convertJob = nonCDBBuilder.job;
        this.uc = nonCDBBuilder.uc;
        this.logger = nonCDBBuilder.logger;
        this.stage = nonCDBBuilder.stage;
        this.targetPdbName = uc.getTargetPdbName();

        // The target home is used only when the deploy option is not sameverpdb and the stage is
        // at or after DBUPGRADE; otherwise the source is used. The CDB SQL accessor always uses
        // the target CDB.
        boolean hasUpgrade = uc.getDeployOption() != DeployOption.sameverpdb;
        boolean useTarget = hasUpgrade && this.stage.getVal() >= Stage.DBUPGRADE.getVal();

        this.originalDB = useTarget ? Database.useTarget(logger, uc, this.stage.name()) : Database.useSource(logger, uc, this.stage.name());
        this.originalDBSql = useTarget ? ExecuteSql.execFromTarget(logger, uc) : ExecuteSql.execFromSource(logger, uc);
        this.targetCDBSql = ExecuteSql.execFromTargetCDB(logger, uc);
        this.tempPath = uc.path(Directories.TEMP_DIR.name());
        // The path is the builder's XML directory, a file separator, then the target PDB name with
        // an .xml suffix.
        this.xmlDescFullPath = nonCDBBuilder.getXmlDir() + Constants.FILE_SEP + uc.getTargetPdbName() + ".xml";
    }

    /**
     * uc and stage must be set before build, since the constructor reads both. Setting stage also
     * replaces the default XML directory with the stage's own directory.
     */
    public static class NonCDBBuilder {
        private int job;
        private UpgradeConfig uc;
        private UpgLogger logger;
        private Stage stage;
        private Directories xmlDir = Directories.NONCDB_TO_PDB_DIR;

        public NonCDBBuilder job(int job) {
            this.job = job;
            return this;
        }

        public NonCDBBuilder uc(UpgradeConfig uc) {
            this.uc = uc;
            return this;
        }

        public NonCDBBuilder logger(UpgLogger logger) {
            this.logger = logger;
            return this;
        }

        public NonCDBBuilder stage(Stage stage) {
            this.stage = stage;
            xmlDir = stage.getDirectory();
            return this;
        }

        public NonCDBToPDBProperties build() {
            return new NonCDBToPDBProperties(this);
        }

        /**
         * Resolves the chosen directory enum by its name through the config's path lookup.
         */
        private String getXmlDir() {
            return uc.path(xmlDir.name());
        }
    }

    public UpgradeConfig getUc() {
        return uc;
    }

    public UpgLogger getLogger() {
        return logger;
    }

    public int getConvertJob() {
        return convertJob;
    }

    public Stage getStage() {
        return stage;
    }

    public String getXmlDescFullPath() {
        return xmlDescFullPath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public Database getOriginalDB() {
        return originalDB;
    }

    public ExecuteSql getOriginalDBSql() {
        return originalDBSql;
    }

    public ExecuteSql getTargetCDBSql() {
        return targetCDBSql;
    }

    /**
     * Returns the field itself, so callers see processes added later and changes they make are
     * shared.
     */
    public List<Process> getProcessList() {
        return processList;
    }

    public void addProcess(Process process) {
        processList.add(process);
    }

    /**
     * Set when a stop is requested and checked by the task loop before each task; nothing here
     * resets it to false.
     */
    public boolean isAbortInitiated() {
        return abortInitiated;
    }

    void setAbortInitiated() {
        this.abortInitiated = true;
    }

    public Directories getBaseDir() {
        return this.stage.getDirectory();
    }

    public String getTargetPdbName() {
        return targetPdbName;
    }
}
