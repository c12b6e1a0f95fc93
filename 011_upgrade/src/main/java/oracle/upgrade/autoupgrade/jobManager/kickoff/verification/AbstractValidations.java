/*
 * Checks that a database is in a state the current deploy mode can work with before a job starts.
 * runValidations branches on whether the config is a CDB. A non-CDB is judged by checkDB alone.
 * For a CDB the root is judged first and, only if it passes, each PDB named in the config is
 * inspected and either reopened, set read-only or dropped from that list. Subclasses supply
 * checkDB and the accepted status and open-mode lists, and may override executeModeRules. The
 * result reflects only the root or non-CDB check: PDB problems shrink the list instead, except a
 * failure on PDB$SEED, which throws.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import java.util.Iterator;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Validations that should be supported by any deploy mode. Database must be up, etc
 */
abstract class AbstractValidations {
    protected final Language lang = Language.getInstance();
    protected final UpgLogger logger;

    protected final UpgradeConfig uc;
    protected final DeployMode mode;

    protected final Database database;

    AbstractValidations(UpgradeConfig uc, UpgLogger logger, DeployMode mode, Database database) {
        this.database = database;
        this.logger = logger;
        this.uc = uc;
        this.mode = mode;
    }

    final boolean runValidations() {
        if (uc.isCdb()) {
            return processCDB();
        } else
            return processNonCDB();
    }

    private boolean processNonCDB() {
        DBStatus dbStatus = database.getDbStatus();
        DBOpenMode openMode = database.getDbOpenMode();
        return checkDB(dbStatus, openMode);
    }

    private boolean processCDB() {
        DBStatus rootDbStatus = database.getDbStatus();
        DBOpenMode rootOpenMode = database.getDbOpenMode();
        boolean status = checkDB(rootDbStatus, rootOpenMode);
        if (status) {
            processPDBs();
        }
        return status;
    }

    /**
     * Walks the configured PDB names with an explicit iterator so failing PDBs can be removed from
     * that list in place. The status is queried only when the open mode was read, so
     * operationError removes a given name at most once; a second iterator.remove for the same
     * element would throw IllegalStateException.
     */
    private void processPDBs() {
        logger.info(lang.entxt("JS_38", uc.getSID()));
        Iterator<String> iteratorPdbs = uc.getPdbNamesList().iterator();
        while (iteratorPdbs.hasNext()) {
            String conName = iteratorPdbs.next();
            DBOpenMode pdbOpenMode = getDBOpenMode(iteratorPdbs, conName);
            DBStatus pdbStatus = pdbOpenMode == null ? null : getDBStatus(iteratorPdbs, conName);
            if (pdbOpenMode != null && pdbStatus != null) {
                executeModeRules(iteratorPdbs, conName, pdbStatus, pdbOpenMode);
            }
        }
    }

    /**
     * PDB$SEED (matched case-insensitively) is only forced read-only, and a failure there aborts
     * with IllegalStateException. Any other PDB whose status is not accepted, or whose open mode
     * reports read-only, is reopened read-write; if that fails, it is removed from the PDB list
     * rather than failing the whole database.
     */
    void executeModeRules(Iterator<String> iteratorPdbs, String conName, DBStatus pdbStatus, DBOpenMode pdbOpenMode) {
        boolean containerReadOnly = pdbOpenMode.isReadOnly();
        boolean isPDBOpenInCorrectMode = desiredDBStatus().contains(pdbStatus);
        boolean isPdbSeed = conName.equalsIgnoreCase("PDB$SEED");
        if (isPdbSeed) {
            if (!containerReadOnly) {
                try {
                    database.setPdbSeedReadOnly();
                } catch (AutoUpgException e) {
                    logger.error(lang.entxt("JS_37", uc.getSID(), e.getMessage()), e);
                    throw new IllegalStateException("Error preparing PDB$SEED");
                }
            }
        } else if (!isPDBOpenInCorrectMode || containerReadOnly) {
            logger.info(lang.entxt("JS_36", uc.getSID(), conName, pdbStatus.name()));

            try {
                database.dbOpenPDB(DBOpenMode.READ_WRITE, conName);
            } catch (Exception e) {
                removePDB(iteratorPdbs, conName, pdbOpenMode);
            }
        }
    }

    /**
     * Decides whether the root or non-CDB is acceptable; for a CDB, returning false also skips all
     * PDB handling.
     */
    abstract boolean checkDB(DBStatus dbStatus, DBOpenMode openMode);

    private DBStatus getDBStatus(Iterator<String> iteratorPdbs, String conName) {
        try {
            return database.getDbStatus(conName);
        } catch (AutoUpgException e) {
            operationError(iteratorPdbs, conName);
            return null;
        }
    }

    private DBOpenMode getDBOpenMode(Iterator<String> iteratorPdbs, String conName) {
        try {
            return database.getDbOpenMode(conName);
        } catch (AutoUpgException e) {
            operationError(iteratorPdbs, conName);
            return null;
        }
    }

    /**
     * Shared failure path for reading a PDB's state: drops the PDB from the list, then prints and
     * logs the JS_INIT_ERR message.
     */
    private void operationError(Iterator<String> iteratorPdbs, String conName) {
        iteratorPdbs.remove();
        System.out.println(lang.txt("JS_INIT_ERR", uc.getSID(), conName));
        logger.error(lang.entxt("JS_INIT_ERR", uc.getSID(), conName), lang.txt("JS_INIT_ERR", uc.getSID(), conName));
    }

    /**
     * Drops the element the iterator last returned, so the caller must have just called next for
     * this name; reports it on stdout and as a warning.
     */
    final void removePDB(Iterator<String> iteratorPdbs, String conName, DBOpenMode pdbOpenMode) {
        iteratorPdbs.remove();
        System.out.println(lang.txt("JS_PDB_NOT_AVAILABLE", conName, uc.getSID(), pdbOpenMode));
        logger.warn(lang.entxt("JS_PDB_NOT_AVAILABLE", conName, uc.getSID() , pdbOpenMode), lang.txt("JS_PDB_NOT_AVAILABLE", conName, uc.getSID() , pdbOpenMode));
    }

    /**
     * Helper for subclasses: reports the current state and mode, then opens the database OPEN and
     * READ_WRITE.
     */
    final void openDBinReadWrite(DBStatus dbStatus, DBOpenMode openMode) {
        logger.info(lang.entxt("JS_25", uc.getSID(), dbStatus.name(), openMode.name(), mode.name()),
                lang.txt("JS_25", uc.getSID(), dbStatus.name(), openMode.name(), mode.name()));

        System.out.println(lang.txt("JS_25", uc.getSID(), dbStatus.name(), openMode.name(), mode.name()));
        database.openDB(DBStatus.OPEN, DBOpenMode.READ_WRITE, uc);
    }

    abstract List<DBStatus> desiredDBStatus();

    abstract List<DBOpenMode> desiredDBOpenMode();

    /**
     * True only when both the status and the open mode are in the subclass's accepted lists.
     */
    final boolean isDBInProperState(DBStatus dbStatus, DBOpenMode dbOpenMode) {
        return desiredDBStatus().contains(dbStatus) && desiredDBOpenMode().contains(dbOpenMode);
    }
}
