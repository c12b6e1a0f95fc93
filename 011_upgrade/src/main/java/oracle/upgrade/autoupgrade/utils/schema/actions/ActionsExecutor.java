package oracle.upgrade.autoupgrade.utils.schema.actions;

import java.sql.SQLException;
import java.util.Collections;

import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Runs the user's action scripts of a job in the environment of the target home.
 */
public final class ActionsExecutor {

    private static final Language lang = Language.getInstance();

    private ActionsExecutor() {
    }

    /**
     * Runs after_action: a SQL script in the database through SQL*Plus, any other script as a
     * program. A failure of a critical action throws IllegalStateException; of another one it is
     * only logged.
     */
    public static void runAfterAction(UpgradeConfig uc, UpgLogger logger) {
        UserAction action = uc.getAfterAction();
        boolean ok;
        String output;
        if (action.getType() == UserAction.Type.SQL) {
            try {
                output = String.join(Constants.NEW_LINE, ExecuteSql.execFromTarget(logger, uc).quickSQL("@" + action.getScript()));
                ok = true;
            } catch (SQLException e) {
                output = e.getMessage();
                ok = false;
            }
        } else {
            ExecuteProcess.ProcessResult result = new ExecuteProcess(ExecutionEnv.getTargetEnv(uc), logger)
                    .doCmds(Collections.singletonList(action.getScript()), null, null, !action.isCritical());
            output = result.getRawOutput();
            ok = result.wasSuccessful();
        }
        if (!ok) {
            logger.warn(lang.entxt("ACTION_FAILED", action.getScript(), output), lang.txt("ACTION_FAILED", action.getScript(), output));
            if (action.isCritical()) {
                throw new IllegalStateException(output);
            }
        }
    }
}
