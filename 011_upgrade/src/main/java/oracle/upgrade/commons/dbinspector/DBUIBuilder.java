/*
 * Gathers the settings of a DBUpgradeInspector through chained setters, then hands itself to the
 * inspector's constructor, which copies its package-private fields. Only uc and logger are needed
 * up front. Every other field stays null unless its setter was called, and create does no checks,
 * so a missing value shows up only when the inspector uses it.
 */
package oracle.upgrade.commons.dbinspector;

import java.io.File;

import oracle.upgrade.commons.dbinspector.tools.ChecksSet;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Builds a DBUpgradeInspector for one database. Without autoupgradeMode it runs the checks of the
 * PREUPGRADE set.
 */
public class DBUIBuilder {

    final UpgradeConfig uc;
    final UpgLogger logger;
    /**
     * The only field with a default. autoupgradeMode is the one way to change it.
     */
    ChecksSet checksSet = ChecksSet.PREUPGRADE;
    Stage stage;
    SteadyData steadyData;
    JobProgress progress;
    String tempDir;
    /**
     * The before, during and after files are passed unchanged to the check and fixup factories.
     */
    File before;
    File during;
    File after;
    String logsBase;

    private DBUIBuilder(UpgradeConfig uc, UpgLogger logger) {
        this.uc = uc;
        this.logger = logger;
    }

    public static DBUIBuilder newInstance(UpgradeConfig uc, UpgLogger logger) {
        return new DBUIBuilder(uc, logger);
    }

    public DBUIBuilder autoupgradeMode() {
        this.checksSet = ChecksSet.AUTOUPGRADE;
        return this;
    }

    public DBUIBuilder stage(Stage stage) {
        this.stage = stage;
        return this;
    }

    public DBUIBuilder steadyData(SteadyData steadyData) {
        this.steadyData = steadyData;
        return this;
    }

    public DBUIBuilder jobProgress(JobProgress progress) {
        this.progress = progress;
        return this;
    }

    public DBUIBuilder tempDir(String tempDir) {
        this.tempDir = tempDir;
        return this;
    }

    public DBUIBuilder before(File before) {
        this.before = before;
        return this;
    }

    public DBUIBuilder during(File during) {
        this.during = during;
        return this;
    }

    public DBUIBuilder after(File after) {
        this.after = after;
        return this;
    }

    public DBUIBuilder logsBase(String logsBase) {
        this.logsBase = logsBase;
        return this;
    }

    /**
     * Each call makes a new inspector from the fields as they are now, so one builder can make
     * several inspectors, with setter calls in between.
     */
    public DBUpgradeInspector create() {
        return new DBUpgradeInspector(this);
    }
}
