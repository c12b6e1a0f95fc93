package oracle.upgrade.autoupgrade.utils.schema;

import oracle.upgrade.commons.collect.AppCon;
import oracle.upgrade.commons.helpers.AppUtils;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Container;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class DBUtils {

  private final static Language lang = Language.getInstance();

  private DBUtils() {
  }

  /**
   * Opens all PDBs in read write mode.
   */
  public static void openPDBsInRWMode(final UpgradeConfig uc, final Stage stage, final UpgLogger logger) {
    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("FTB_M1", uc.getSID(), stage.name()));
    final Database db = createDBInstance(uc, logger, stage);

    // Plain PDBs go first. A failure on one container is only logged, and the loop moves on to the
    // next.
    for (String conName : AppUtils.getNonApplicationPBDsList(uc)) {
      try {
        final DBOpenMode currentOpenMode = db.getDbOpenMode(conName);
        if (currentOpenMode != DBOpenMode.READ_WRITE) {
          db.dbOpenPDB(DBOpenMode.READ_WRITE, conName);
        }
      } catch (Exception e) {
        logger.warn(e.getMessage(), e);
      }
    }

    // Each application container opens in this order: root, then root clones, then application
    // PDBs.
    for (AppCon appCon : AppUtils.buildAppConModels(uc.getPdbList())) {
      openContainer(db, appCon.getAppRoot(), DBOpenMode.READ_WRITE, logger);

      for (Container container : appCon.getAppPdbRootClones()) {
        openContainer(db, container, DBOpenMode.READ_WRITE, logger);
      }

      for (Container container : appCon.getAppPdbs()) {
        openContainer(db, container, DBOpenMode.READ_WRITE, logger);
      }
    }
    logger.info(lang.entxt("STOP"));
  }

  /**
   * Opens all PDBs in their final mode: PDB$SEED and application root clones
   * read only, all others read write.
   */
  public static void openPDBsInFinalMode(final UpgradeConfig uc, final Stage stage, final UpgLogger logger) {
    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("FTB_M1", uc.getSID(), stage));
    final Database db = createDBInstance(uc, logger, stage);

    for (String conName : AppUtils.getNonApplicationPBDsList(uc)) {
      try {
        final DBOpenMode currentOpenMode = db.getDbOpenMode(conName);
        DBOpenMode desiredOpenMode;

        // The name match ignores case. Outside application containers, only PDB$SEED ends read
        // only.
        if (conName.equalsIgnoreCase("PDB$SEED")) {
          desiredOpenMode = DBOpenMode.READ_ONLY;
        } else {
          desiredOpenMode = DBOpenMode.READ_WRITE;
        }

        if (currentOpenMode != desiredOpenMode) {
          db.dbOpenPDB(desiredOpenMode, conName);
        }
      } catch (Exception e) {
        logger.warn(e.getMessage(), e);
      }
    }

    for (AppCon appCon : AppUtils.buildAppConModels(uc.getPdbList())) {
      //Application Root is in open mode RW
      openContainer(db, appCon.getAppRoot(), DBOpenMode.READ_WRITE, logger);

      //Application PDB Roots are in open mode RO
      for (Container container : appCon.getAppPdbRootClones()) {
        openContainer(db, container, DBOpenMode.READ_ONLY, logger);
      }

      //Application PDBs are in open mode RW
      for (Container container : appCon.getAppPdbs()) {
        openContainer(db, container, DBOpenMode.READ_WRITE, logger);
      }
    }
    logger.info(lang.entxt("STOP"));
  }

  /**
   * Puts the Container to the desired openMode.
   *
   * @param db The database instance.
   * @param container The container to open
   * @param openMode The desired openMode.
   * @param logger the logger instance
   */
  private static void openContainer(final Database db, final Container container,
                                    final DBOpenMode openMode, final UpgLogger logger) {
    // Exceptions are logged as warnings and not rethrown, so one container cannot stop its
    // callers' loops.
    logger.info(lang.entxt("START"));
    logger.info(lang.entxt("FTB_M2", container.getName(), openMode.getColumnVal()));

    try {
      final DBOpenMode currentOpenMode = db.getDbOpenMode(container.getName());

      if (currentOpenMode != openMode) {
        db.dbOpenPDB(openMode, container.getName());
      }
    } catch (Exception e) {
      logger.warn(e.getMessage(), e);
    }
    logger.info(lang.entxt("STOP"));
  }

  /**
   * Creates a new {@link Database} instance based on the information known
   * from the {@link Stage} and returns it.
   * In case a pre[-phase] stage is used a {@link Database#useSource(UpgLogger, UpgradeConfig, String)}
   * instance is used, instead of a {@link  Database#useTarget(UpgLogger, UpgradeConfig, String)} instance
   * @param uc The upgradeConfig instance
   * @param logger The logger instance
   * @param stage The stage for which the type of database connection should be created.
   *
   * @return The new database instance.
   */
  private static Database createDBInstance(final UpgradeConfig uc, final UpgLogger logger, final Stage stage) {
    // Any stage whose name starts with "pre", in any case, connects to the source database, and
    // every other stage connects to the target. Renaming a stage can therefore switch databases.
    // Each call creates a new Database instance.
    if (stage.name().toLowerCase().startsWith("pre")) {
      return Database.useSource(logger, uc, stage.name());
    } else {
      return Database.useTarget(logger, uc, stage.name());
    }
  }
}
