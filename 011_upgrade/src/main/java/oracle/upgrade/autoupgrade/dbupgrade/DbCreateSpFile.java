/*
 * Each call turns one parameter file into a server parameter file through a single SQL statement.
 * The statement's output lines and any SQLException message both go into the shared queue, so
 * CheckForErrors alone decides whether the step failed.
 */
package oracle.upgrade.autoupgrade.dbupgrade;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.BlockingQueue;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.errors.CheckForErrors;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Makes the server parameter file of the database, in its home's default place, from one of the
 * job's parameter files. The output of SQL*Plus goes through the queue to the error check.
 */
public class DbCreateSpFile {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final ExecuteSql sql;
    private final CheckForErrors checkForErrors;
    private final BlockingQueue<String> queue;

    public DbCreateSpFile(UpgradeConfig uc, UpgLogger logger, ExecuteSql sql, CheckForErrors checkForErrors,
            BlockingQueue<String> queue) {
        this.uc = uc;
        this.logger = logger;
        this.sql = sql;
        this.checkForErrors = checkForErrors;
        this.queue = queue;
    }

    public void fromPfile(PFileScope scope) throws AutoUpgException {
        // The file name comes from the scope for this SID, so the parameter file must already sit
        // in the job's temp folder.
        String pfile = new File(uc.path(Directories.TEMP_DIR.name()), scope.getFileName(uc.getSID())).getPath();
        logger.info(lang.entxt("SPFILE_FROM_PFILE", uc.getSID(), pfile));
        try {
            queue.addAll(sql.quickSQL("create spfile from pfile='" + pfile + "';"));
        } catch (SQLException e) {
            // Not thrown here: the message is checked like any output line, and it fails the step
            // only if it matches REAL_ERRORS.
            queue.offer(e.getMessage());
        }
        // Drains the queue, so the next caller starts from an empty one.
        checkForErrors.check(queue);
    }
}
