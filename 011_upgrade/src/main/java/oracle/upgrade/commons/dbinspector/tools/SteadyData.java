package oracle.upgrade.commons.dbinspector.tools;

import java.util.HashMap;
import java.util.Map;

import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.Stoppable;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Facts that hold for a whole run: the release constants of the target version, and from the
 * database DB_VERSION_4_DOTS (its version with five parts), DB_INPLACE_UPGRADE (TRUE when it
 * already has the target's major release) and C_ORACLE_VERSION_REPORT (the target version shown in
 * reports). A soft instance holds nothing until loadContext.
 */
public class SteadyData implements Stoppable {

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final Stage stage;
    private final Map<String, Object> constants = new HashMap<>();
    private volatile boolean stopped = false;

    private SteadyData(UpgradeConfig uc, UpgLogger logger, Stage stage) {
        this.uc = uc;
        this.logger = logger;
        this.stage = stage;
    }

    public static SteadyData newSoftInstance(UpgradeConfig uc, UpgLogger logger, Stage stage) {
        return new SteadyData(uc, logger, stage);
    }

    public void loadContext() throws Exception {
        if (stopped) {
            throw new InterruptedException();
        }
        Map<String, String> release = new ReleaseConstants(uc.getTargetVersion()).getReleaseConstants();
        ExecuteSql sql = stage.isPost() ? ExecuteSql.execFromTarget(logger, uc) : ExecuteSql.execFromSource(logger, uc);
        String version = sql.quickSQL("select version from sys.v$instance;").get(0);
        while (Utilities.occurs(version, '.') < 4) {
            version += ".0";
        }
        constants.putAll(release);
        constants.put("DB_VERSION_4_DOTS", version);
        constants.put("DB_INPLACE_UPGRADE",
                version.split("\\.")[0].equals(release.get("C_ORACLE_HIGH_MAJ")) ? "TRUE" : "FALSE");
        constants.put("C_ORACLE_VERSION_REPORT", release.get("C_ORACLE_HIGH_VERSIONFULL"));
    }

    public Map<String, Object> getConstants() {
        return constants;
    }

    @Override
    public void stopNow() {
        stopped = true;
    }
}
