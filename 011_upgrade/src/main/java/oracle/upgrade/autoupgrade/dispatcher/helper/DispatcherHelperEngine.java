package oracle.upgrade.autoupgrade.dispatcher.helper;

import java.sql.SQLException;

import oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac.CheckSpfileInASM;
import oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac.ShutdownDisableStartRAC;
import oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac.ShutdownRACServices;
import oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac.StartupRACTarget;
import oracle.upgrade.autoupgrade.postupgrade.AutoUpgPostActions;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.autoupgrade.utils.schema.DBUtils;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.autoupgrade.utils.wallet.Wallet;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.ExecutionEnv.SelectDB;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * The stages of a deploy around the upgrade itself, with the steps of the helpers; a RAC database
 * goes through srvctl.
 */
public class DispatcherHelperEngine extends BackBone {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final int jobId;
    private final DispatcherHelper helper;

    public DispatcherHelperEngine(UpgradeConfig uc, UpgLogger logger, int jobId) {
        setJobId(jobId);
        this.uc = uc;
        this.logger = logger;
        this.jobId = jobId;
        this.helper = new DispatcherHelper(uc, logger, jobId, Database.useTarget(logger, uc, Stage.DRAIN.name()));
    }

    /**
     * The name of the Windows service that keeps the instance of the job's database while it moves
     * between homes.
     */
    public static String getOracleAutoUpgradeServiceName(DispatcherHelper dispatcherHelper) {
        return "OracleAutoUpgradeService" + dispatcherHelper.getUc().getSID();
    }

    /**
     * PREUPGRADE: records whether the database is RAC (cluster_database) and where the spfile of
     * a RAC database is, then carries the wallet over to the target home.
     */
    public void preUpgrade() throws AutoUpgException {
        String rac;
        try {
            rac = "TRUE".equalsIgnoreCase(ExecuteSql.execFromSource(logger, uc).getParameterValue("cluster_database")) ? "y" : "n";
        } catch (SQLException e) {
            throw new AutoUpgException(oracle.upgrade.commons.context.Constants.ERROR3000 + "#" + e.getMessage());
        }
        logger.info(lang.entxt("DHE_RAC", uc.getSID(), rac));
        addJobContext(ContextValues.rac.name(), rac);
        if (isRac()) {
            new CheckSpfileInASM(helper, SelectDB.SOURCE).action();
        }
        new Wallet(uc, logger).copyWallet();
    }

    /**
     * GRP: the guaranteed restore point of the database, named GRP_PREFIX and its name.
     */
    public void createGrp() throws AutoUpgException {
        String name = Constants.GRP_PREFIX + uc.getDbName();
        logger.info(lang.entxt("DHE_GRP", uc.getSID(), name));
        try {
            ExecuteSql.execFromSource(logger, uc).quickSQL("create restore point " + name + " guarantee flashback database;");
        } catch (SQLException e) {
            throw new AutoUpgException(oracle.upgrade.commons.context.Constants.ERROR3000 + "#" + e.getMessage());
        }
        addGrpName(uc.getDbName(), name);
    }

    /**
     * DRAIN: the database leaves its source home and starts from the target home for the upgrade;
     * a RAC database with its services and cluster registration stopped.
     */
    public void drain() throws AutoUpgException {
        if (isRac()) {
            new ShutdownRACServices(helper, SelectDB.SOURCE).action();
            new ShutdownDisableStartRAC(helper, SelectDB.SOURCE).action();
        } else {
            Database.useSource(logger, uc, Stage.DRAIN.name()).shutDownDatabase();
            helper.getDb().restartDB(Stage.DRAIN);
        }
    }

    /**
     * POSTUPGRADE: a RAC database's registration moves to the target home and starts; then the
     * post-upgrade actions, and the PDBs of a CDB are opened as they stay.
     */
    public void postUpgrade() throws AutoUpgException {
        if (isRac()) {
            new StartupRACTarget(helper, SelectDB.TARGET).action();
        }
        new AutoUpgPostActions(uc, logger, jobId).runPostActions();
        if (uc.isCdb()) {
            DBUtils.openPDBsInFinalMode(uc, Stage.POSTUPGRADE, logger);
        }
    }

    private boolean isRac() {
        return getJobContext(ContextValues.rac.name()).orElse("n").equals("y");
    }
}
