/*
 * Turns one stage's check results into two files in that stage's checks folder. createReports
 * walks the results container by container and writes, for each one, a checklist line and a report
 * entry in the user's language. getCheckListFile gives the checklist path, which callers keep to
 * pass on to the fixups.
 */
package oracle.upgrade.autoupgrade.dbchecks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Writes what the checks of a stage found, in the stage's folder: the checklist
 * "&lt;sid&gt;_checklist.cfg", one "container,CHECK,stage,YES|NO" line per finding, YES where its
 * fixup is to run (what FixupParser reads, and the user may edit), and the report
 * "&lt;sid&gt;_report.txt" with each finding's rule, what broke it and what to do.
 */
class ReportAssistant {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final Stage stage;
    /**
     * Maps a container name to its results; when null, both files get only their headers.
     */
    private final Map<String, List<CheckResult>> checkList;

    ReportAssistant(UpgradeConfig uc, Stage stage, Map<String, List<CheckResult>> checkList) {
        this.uc = uc;
        this.stage = stage;
        this.checkList = checkList;
    }

    String getCheckListFile() {
        return file("_checklist.cfg");
    }

    void createReports() throws AutoUpgException {
        List<String> checklist = new ArrayList<>();
        List<String> report = new ArrayList<>();
        // The checklist header is always the English text, while the report header follows the
        // user's language.
        checklist.add(lang.entxt("RA_CHECKLIST_HEADER"));
        report.add(lang.txt("RA_REPORT_HEADER", uc.getSID(), stage));
        if (checkList != null) {
            checkList.forEach((conName, results) -> {
                for (CheckResult result : results) {
                    // A fixable finding of check CHK in container PDB1 gives
                    // "PDB1,CHK,<stage>,YES"; the stage written is the result's own, not the stage
                    // of this assistant.
                    checklist.add(conName + "," + result.getCheckName() + "," + result.getStage() + ","
                            + (result.isFixable() ? "YES" : "NO"));
                    report.add(lang.txt("RA_REPORT_CHECK", conName, result.getCheckName(), result.getSeverity(),
                            result.isFixable() ? lang.txt("RA_FIXABLE") : "", result.getRule().getText(),
                            result.getBrokenRule().getText(), result.getAction().getText()));
                }
            });
        }
        try {
            Utilities.writeAryToFile(checklist, getCheckListFile());
            Utilities.writeAryToFile(report, file("_report.txt"));
        } catch (UpgException e) {
            // Only the message is kept when a file cannot be written; the cause is dropped.
            throw new AutoUpgException(e.getMessage());
        }
    }

    private String file(String suffix) {
        // Any stage other than PRECHECKS writes to POSTCHECKS_DIR; for SID ORCL the report is that
        // folder, FILE_SEP, then "ORCL_report.txt".
        Directories dir = stage == Stage.PRECHECKS ? Directories.PRECHECKS_DIR : Directories.POSTCHECKS_DIR;
        return uc.path(dir.name()) + Constants.FILE_SEP + uc.getSID() + suffix;
    }
}
