package oracle.upgrade.autoupgrade.dbchecks;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.io.PFileManager;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * The job's three parameter files in its TEMP_DIR, one per PFileScope, named by the scope's prefix
 * and the SID.
 */
class PFileActions {

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final ExecuteSql sql;

    PFileActions(UpgradeConfig uc, UpgLogger logger, ExecuteSql sql) {
        this.uc = uc;
        this.logger = logger;
        this.sql = sql;
    }

    /**
     * Writes the parameters the database has set (V$PARAMETER, not default) to each file that is
     * not there yet; one left by an earlier run of the database keeps its edits.
     */
    void createPFiles() throws IOException {
        List<String> lines = new ArrayList<>();
        try {
            for (String row : sql.quickSQL("select name || '=' || value from sys.v$parameter where isdefault = 'FALSE';")) {
                String value = row.substring(row.indexOf('=') + 1);
                // V$PARAMETER joins the values of a list with ", "; each is quoted alone, while a
                // comma inside parentheses stays in its value.
                lines.add("*." + row.substring(0, row.indexOf('=')) + "="
                        + (value.matches("-?\\d+") ? value
                                : "'" + value.replace("'", "''").replaceAll(",\\s+(?![^(]*\\))", "','") + "'"));
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
        for (PFileScope scope : PFileScope.values()) {
            File pfile = pfile(scope);
            if (!pfile.exists()) {
                Files.createDirectories(pfile.getParentFile().toPath());
                Files.write(pfile.toPath(), lines);
                logger.info(pfile + ": " + lines.size() + " parameters");
            }
        }
    }

    /**
     * Takes out of the during-upgrade file the hidden parameters (named "_...") that the database
     * lists as obsolete.
     */
    void removeHiddenParameters() throws IOException {
        PFileManager during = PFileManager.newInstanceWithoutInstanceName(getDuringUpgPFile(), logger);
        try {
            for (String name : sql.quickSQL("select name from sys.v$obsolete_parameter"
                    + " where isspecified = 'TRUE' and name like '\\_%' escape '\\';")) {
                during.removeParameter(name);
            }
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    File getBeforeUpgPFile() {
        return pfile(PFileScope.BEFORE_UPGRADE);
    }

    File getDuringUpgPFile() {
        return pfile(PFileScope.DURING_UPGRADE);
    }

    File getAfterUpgPFile() {
        return pfile(PFileScope.AFTER_UPGRADE);
    }

    private File pfile(PFileScope scope) {
        return new File(uc.path(Directories.TEMP_DIR.name()), scope.getFileNamePrefix() + uc.getSID() + ".ora");
    }
}
