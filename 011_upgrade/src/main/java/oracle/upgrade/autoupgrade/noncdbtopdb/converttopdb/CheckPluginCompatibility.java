/*
 * Verifies that the source database, described by its XML file, can be plugged into the target CDB
 * under the target PDB name. It runs DBMS_PDB.CHECK_PLUG_COMPATIBILITY, which prints YES or NO. It
 * then reads the pending plug-in errors through the base class and filters them with a predicate
 * that decides which violations matter. The step fails with ERROR3003 only when the check says NO
 * and at least one violation remains after filtering. SQL failures become ERROR3000.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiPredicate;

import oracle.upgrade.autoupgrade.drain.DrainStep;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.noncdbtopdb.helper.PluginViolation;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class CheckPluginCompatibility extends AbstractNonCDBToPDB implements DrainStep {
    private final String targetPdbName;
    /**
     * Initialised after the superclass constructor has stored the properties, so
     * getNonCDBToPDBProperties is usable here.
     */
    private final String xmlDescFullPath =  getNonCDBToPDBProperties().getXmlDescFullPath();
    private final BiPredicate<PluginViolation, UpgradeConfig> compatibilityPredicate;

    /**
     * A violation is kept unless it is a version mismatch; a SQLPATCH violation is kept only when
     * cmpVersions(source, target) is positive, so with source 19 and target 21 a SQLPATCH
     * violation is ignored.
     */
    public static final BiPredicate<PluginViolation, UpgradeConfig> DEFAULT_PREDICATE =
            (violation, uc) -> !violation.hasCause(PluginViolation.PluginCause.VERSION_MISMATCH)
            && (!violation.hasCause(PluginViolation.PluginCause.SQLPATCH)
            || Utilities.cmpVersions(uc.getSourceVersion(), uc.getTargetVersion()) > 0);

    public CheckPluginCompatibility(NonCDBToPDBProperties nonCDBToPDBProperties,
                                    BiPredicate<PluginViolation, UpgradeConfig> compatibilityPredicate) {
        super(nonCDBToPDBProperties);
        this.targetPdbName = nonCDBToPDBProperties.getTargetPdbName();
        // Passing null selects DEFAULT_PREDICATE.
        this.compatibilityPredicate = compatibilityPredicate != null ? compatibilityPredicate : DEFAULT_PREDICATE;
    }

    public CheckPluginCompatibility(NonCDBToPDBProperties nonCDBToPDBProperties) {
        this(nonCDBToPDBProperties, DEFAULT_PREDICATE);
    }

    @Override
    public void action() throws AutoUpgException {
        updateMessageAndDetails(getMessage(), lang.txt("CHECK_PLUG_IN_MSG"));
        upgLogger.info(lang.entxt("CHECK_PLUG_IN_MSG"));

        upgLogger.info(lang.entxt("CHECK_PLUG_IN", xmlDescFullPath));
        execCheckPlugIn();
        upgLogger.info(lang.entxt("CHECK_PLUG_IN_OK"));
        updateDetails(lang.txt("END_PLUG_IN_MSG"));
        upgLogger.info(lang.entxt("END_PLUG_IN_MSG"));
    }

    private void execCheckPlugIn() throws AutoUpgException {
        try {
            List<PluginViolation> violations = getReportableViolations();
            if (violations.size() > 0) {
                StringBuilder sb = new StringBuilder(Constants.NEW_LINE);
                for (PluginViolation row : violations) {
                    sb.append(row.getReportableString()).append(Constants.NEW_LINE);
                }
                upgLogger.error(lang.entxt("CHECK_PLUG_IN_FAILURE", sb.toString()));
                throw new AutoUpgException(Constants.ERROR3003 + "#" +
                        lang.txt("CHECK_PLUG_IN_NOT_OK", upgcfg.getTargetCdb(), targetPdbName));
            }
        } catch (SQLException e) {
            upgLogger.error(lang.entxt("DATABASE_ERROR", e.getErrorCode()), e);
            throw new AutoUpgException(Constants.ERROR3000 + "#" + e.getMessage());
        }
    }

    /**
     * The compatibility check runs before the violation query because CHECK_PLUG_COMPATIBILITY
     * records its findings in PDB_PLUG_IN_VIOLATIONS. A YES result, or a NO with only ignorable
     * violations, yields an empty list, so the step passes.
     */
    List<PluginViolation> getReportableViolations() throws SQLException {
        String chkPlugIn = getExecuteSql(true).simpleQuery(getChkPlgStmt());
        List<PluginViolation> plugInViolations = getPDBPlugInViolations();
        List<PluginViolation> nonIgnorableInViolations = getNonIgnorableViolations(plugInViolations);

        if (nonIgnorableInViolations.size() > 0 && chkPlugIn.equals("NO")) {
            return nonIgnorableInViolations;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Each violation is logged as either kept or ignored, followed by the kept count; the list
     * keeps the query's time order.
     */
    private List<PluginViolation> getNonIgnorableViolations(List<PluginViolation> plugInViolations) {
        List<PluginViolation> nonIgnorableInViolations = new ArrayList<>();
        for (PluginViolation violation : plugInViolations) {
            String reportableString = violation.getReportableString();
            if (compatibilityPredicate.test(violation, upgcfg)) {
                upgLogger.info(lang.entxt("NCP_M3", reportableString));
                nonIgnorableInViolations.add(violation);
            } else {
                upgLogger.info(lang.entxt("NCP_M2", reportableString));
            }
        }
        upgLogger.info(lang.entxt("NCP_M4", nonIgnorableInViolations.size()));
        return nonIgnorableInViolations;
    }

    private String getChkPlgStmt() {
        // The PL/SQL block prints only YES or NO (feedback off), which simpleQuery returns for the
        // equality test in getReportableViolations.
        return String.join(Constants.NEW_LINE,
                "SET feedback off SERVEROUTPUT ON",
                "DECLARE",
                "  compatibleOK  boolean ;",
                "  compatibleStr VARCHAR2(3) ;",
                "BEGIN",
                "  compatibleOK  := DBMS_PDB.CHECK_PLUG_COMPATIBILITY(pdb_descr_file => '" + xmlDescFullPath + "', pdb_name => '" + targetPdbName + "');",
                "  compatibleStr := (CASE when compatibleOK then 'YES' else 'NO' end);",
                "",
                "  DBMS_OUTPUT.PUT_LINE(compatibleStr);",
                "END;",
                "/",
                ""
        );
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
