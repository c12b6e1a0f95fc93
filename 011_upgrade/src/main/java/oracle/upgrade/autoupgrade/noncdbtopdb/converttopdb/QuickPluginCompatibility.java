/*
 * Describes the database in its current state, with the read-only switch turned off, then checks
 * plug-in compatibility against the resulting descriptor. action runs both full steps and reports
 * failures as AutoUpgException. getReportableViolations runs only the describe SQL and returns the
 * violations, letting SQLException through. Both delete the descriptor XML in a finally block, so
 * the file is removed even when the describe or the check fails. The second constructor passes a
 * predicate on to CheckPluginCompatibility, while the first builds it without one.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.io.File;
import java.sql.SQLException;
import java.util.List;
import java.util.function.BiPredicate;

import oracle.upgrade.autoupgrade.drain.DrainStep;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.PluginViolation;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class QuickPluginCompatibility extends AbstractNonCDBToPDB implements DrainStep {
    private final PerformDescribe performDescribe;
    private final CheckPluginCompatibility checkPluginCompatibility;

    public QuickPluginCompatibility(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
        this.performDescribe = new PerformDescribe(nonCDBToPDBProperties,
                false);
        this.checkPluginCompatibility = new CheckPluginCompatibility(nonCDBToPDBProperties);
    }

    public QuickPluginCompatibility(NonCDBToPDBProperties nonCDBToPDBProperties,
                                    BiPredicate<PluginViolation, UpgradeConfig> compatibilityPredicate) {
        super(nonCDBToPDBProperties);
        this.performDescribe = new PerformDescribe(nonCDBToPDBProperties,
                false);
        this.checkPluginCompatibility = new CheckPluginCompatibility(nonCDBToPDBProperties, compatibilityPredicate);
    }

    @Override
    public void action() throws AutoUpgException {
        try {
            performDescribe.action();
            // The compatibility check runs only if the describe completed without throwing.
            checkPluginCompatibility.action();
        } finally {
            deleteXmlFile();
        }
    }

    public List<PluginViolation> getReportableViolations() throws SQLException {
        try {
            performDescribe.execDescriptionSQL();
            return checkPluginCompatibility.getReportableViolations();
        } finally {
            deleteXmlFile();
        }
    }

    private void deleteXmlFile() {
        final File xmlFile = new File(getNonCDBToPDBProperties().getXmlDescFullPath());
        // The exists test skips files the describe never wrote; a failed delete is only logged, so
        // it cannot hide an exception already on its way out of the finally block.
        if (xmlFile.exists() && !xmlFile.delete()) {
            upgLogger.warn(lang.entxt("DELETE_FILE_ERROR", xmlFile.getAbsolutePath()));
        }
    }

    @Override
    public void executeStep() throws AutoUpgException {
        action();
    }

    @Override
    public String getMessage() {
        return lang.txt("CHECK_PLUG_IN_MSG_SHORT");
    }
}
