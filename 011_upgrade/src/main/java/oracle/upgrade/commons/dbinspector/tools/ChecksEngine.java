package oracle.upgrade.commons.dbinspector.tools;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.commons.io.PFileManager;
import oracle.upgrade.commons.io.PFileOperation;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * What the checks of one container work with: the database (from the source home before the
 * upgrade, from the target home after it), the three parameter files and the steady data.
 */
public class ChecksEngine {

    private final UpgLogger logger;
    private final UpgradeConfig uc;
    private final Map<PFileScope, File> pfiles = new EnumMap<>(PFileScope.class);
    private final SteadyData steadyData;
    private final ExecuteSql sql;
    private List<String> obsoleteParameters = null;

    public ChecksEngine(UpgLogger logger, UpgradeConfig uc, Stage stage, File beforeUpgPFile, File duringUpgPFile,
            File afterUpgPFile, SteadyData steadyData, String tempDir) {
        this.logger = logger;
        this.uc = uc;
        this.pfiles.put(PFileScope.BEFORE_UPGRADE, beforeUpgPFile);
        this.pfiles.put(PFileScope.DURING_UPGRADE, duringUpgPFile);
        this.pfiles.put(PFileScope.AFTER_UPGRADE, afterUpgPFile);
        this.steadyData = steadyData;
        this.sql = stage.isPost() ? ExecuteSql.execFromTarget(logger, uc) : ExecuteSql.execFromSource(logger, uc);
    }

    public UpgLogger getLogger() {
        return logger;
    }

    public UpgradeConfig getUpgradeConfig() {
        return uc;
    }

    public ExecuteSql getSql() {
        return sql;
    }

    /**
     * Joins the lines of a PL/SQL block and puts the value of each steady-data constant in place
     * of its name, which the block uses as a literal.
     */
    public String assemble(String... lines) {
        String code = String.join("\n", lines);
        Map<String, Object> constants = steadyData.getConstants();
        if (constants.isEmpty()) {
            return code;
        }
        Matcher names = Pattern.compile("\\b(" + String.join("|", constants.keySet()) + ")\\b").matcher(code);
        return names.replaceAll(m -> Matcher.quoteReplacement(String.valueOf(constants.get(m.group()))));
    }

    /**
     * Whether V$OBSOLETE_PARAMETER lists the parameter; the list is read once.
     */
    public synchronized boolean parameterIsObsoleted(String name) throws SQLException {
        if (obsoleteParameters == null) {
            obsoleteParameters = sql.quickSQL("select name from sys.v$obsolete_parameter;");
        }
        return obsoleteParameters.stream().anyMatch(name::equalsIgnoreCase);
    }

    /**
     * @return the raw value of the parameter in the pfile, quotes included, or null
     */
    public String getParamFromPFile(String name, PFileScope scope) throws IOException {
        return PFileManager.newInstanceWithoutInstanceName(pfiles.get(scope), logger).getParameterValue(name);
    }

    /**
     * Sets the parameter in the pfile, adding it when the file does not have it yet.
     */
    public void fixUpPfile(String name, String value, PFileOperation operation, PFileScope scope) throws IOException {
        synchronized (ChecksEngine.class) {
            PFileManager pfile = PFileManager.newInstanceWithoutInstanceName(pfiles.get(scope), logger);
            if (pfile.getParameterValue(name) == null) {
                pfile.addParameterToPFile(name, value);
            } else {
                pfile.updateParameterValue(name, value);
            }
        }
    }

    public String getParameterValue(String name) throws SQLException {
        return sql.getParameterValue(name);
    }
}
