/*
 * Runs one external command in the environment chosen for the job and returns its raw output. It
 * throws an AutoUpgException when the run fails or the output lacks the token, unless the pattern
 * excuses that failure.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.proc;

import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

public class ProcExecutor {
    public static String execProcess(
        List<String> runCommand,
        String token,
        String error,
        Pattern ignorePattern,
        DispatcherHelper dispatcherHelper,
        ExecutionEnv.SelectDB executionEnv) throws AutoUpgException {
        ExecuteProcess exProc = new ExecuteProcess(ExecutionEnv.getEnv(dispatcherHelper.getUc(), executionEnv)
            , dispatcherHelper.getLogger());

        ExecuteProcess.ProcessResult pResult = exProc.doCmds(runCommand, null, null, ignorePattern != null);

        String rawOutput = pResult.getRawOutput();
        // The output is lowered first, so the token must be lower case, and an empty token matches
        // any output. The ignore pattern is searched in error + "#" + output, so it may match
        // either part.
        if (!pResult.wasSuccessful() || !rawOutput.toLowerCase()
            .toLowerCase().contains(token)) {
            String excMessage = error + "#" + rawOutput;
            if (ignorePattern == null ||
                !ignorePattern.matcher(excMessage).find()) {
                throw new AutoUpgException(excMessage);
            }
        }
        return rawOutput;
    }
}
