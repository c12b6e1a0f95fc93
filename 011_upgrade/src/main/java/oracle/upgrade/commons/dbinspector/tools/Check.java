package oracle.upgrade.commons.dbinspector.tools;

import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * A database check, with its fixup if it has one. A subclass is named after its check in lower
 * case and sets the fields below in its constructor; a version bound of "NONE" means no bound.
 */
public abstract class Check {

    public enum Severity {
        ERROR, WARNING, RECOMMEND
    }

    /**
     * The tools that run the check.
     */
    public enum RunScope {
        AUTOUPGRADE, PREUPGRADE, ALL
    }

    protected final ChecksEngine engine;
    protected final UpgradeConfig uc;
    protected final ExecuteSql sql;
    protected final UpgLogger logger;

    protected boolean PDBCompatible = false;
    protected boolean fixable = false;
    protected boolean serialFixUp = false;
    protected String minIncVersion = "NONE";
    protected String maxExcVersion = "NONE";
    protected String introducedInRelease = "NONE";
    protected String removedInRelease = "NONE";
    protected Stage stage;
    protected Severity severity;
    protected RunScope runScope = RunScope.ALL;
    /**
     * Serial fixups run in increasing weight.
     */
    protected int weight = 0;

    protected Check(ChecksEngine engine) {
        this.engine = engine;
        this.uc = engine.getUpgradeConfig();
        this.sql = engine.getSql();
        this.logger = engine.getLogger();
    }

    /**
     * @return PL/SQL whose first output line is the result, or the result itself: "SUCCESS", or
     * the values of the finding separated by '#'
     */
    public abstract Action checkCode(String oh, String conName) throws Exception;

    /**
     * Applies the fixup when run is true; with run false it only describes it.
     */
    public Action fixUpCode(String oh, String conName, boolean run) throws Exception {
        return Action.newJavaFix();
    }

    public String getCheckName() {
        return getClass().getSimpleName().toUpperCase();
    }

    public RunScope getRunScope() {
        return runScope;
    }

    public String getMinIncVersion() {
        return minIncVersion;
    }

    public String getMaxExcVersion() {
        return maxExcVersion;
    }

    public String getIntroducedInRelease() {
        return introducedInRelease;
    }

    public String getRemovedInRelease() {
        return removedInRelease;
    }

    public Stage getStage() {
        return stage;
    }

    public boolean isPDBCompatible() {
        return PDBCompatible;
    }

    public boolean isFixable() {
        return fixable;
    }

    public boolean isSerialFixUp() {
        return serialFixUp;
    }

    public Severity getSeverity() {
        return severity;
    }

    public int getWeight() {
        return weight;
    }
}
