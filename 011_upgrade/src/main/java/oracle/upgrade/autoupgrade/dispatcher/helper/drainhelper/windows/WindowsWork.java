/*
 * Shared base for Windows drain steps. The constructor derives service names and executable paths
 * from the job's upgrade config. Subclasses implement action() and can run commands through
 * process(). process() runs a command in the job's selected environment and returns quietly on
 * success, on output containing a token, or on a message matching an ignore pattern. Any other
 * failure becomes an AutoUpgException.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.windows;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelperEngine;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

public abstract class WindowsWork{
    private final DispatcherHelper dispatcherHelper;
    /**
     * Chooses which database environment process() resolves through ExecutionEnv.getEnv for every
     * command it runs.
     */
    private final ExecutionEnv.SelectDB executionEnv;

    final String oracleAutoUpgradeServiceName;
    final String sourceSvcName;
    final String oradimSourceVersion;
    final String oradimTargetVersion;
    final String serviceInstance;
    final String serviceOnly;
    final String binPath;
    final String pathDefault;
    final String pathRestore;
    final String oraSvc;

    public WindowsWork(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB executionEnv) {
        this.dispatcherHelper=dispatcherHelper;
        this.executionEnv=executionEnv;
        //prepare some services name
        UpgradeConfig upgradeConfig=dispatcherHelper.getUc();
        // This field and oraSvc hold the same value, the fixed service prefix followed by the SID.
        this.sourceSvcName="OracleService"+upgradeConfig.getSID();
        final String fileSeparator=File.separator;
        final String oradim=fileSeparator+"bin"+fileSeparator+"oradim.exe";
        // Executable path followed by the SID as its argument. With SID ORCL and target home
        // C:\app\t on Windows, pathDefault becomes C:\app\t\bin\ORACLE.EXE ORCL, and pathRestore
        // is built the same way on the source home.
        final String pth=fileSeparator+"bin"+fileSeparator+"ORACLE.EXE "+upgradeConfig.getSID();
        this.oradimSourceVersion=upgradeConfig.getSourceHome()+ oradim;
        this.oradimTargetVersion=upgradeConfig.getTargetHome()+ oradim;
        this.serviceInstance="srvc,inst";
        this.serviceOnly="srvc";
        this.binPath="binPath=";
        this.pathDefault=upgradeConfig.getTargetHome()+pth;
        this.pathRestore=upgradeConfig.getSourceHome()+pth;
        this.oraSvc="OracleService"+upgradeConfig.getSID();
        this.oracleAutoUpgradeServiceName = DispatcherHelperEngine.getOracleAutoUpgradeServiceName(dispatcherHelper);
    }

    /**
     * Checks run in order. First success; then a search of the lowercased output for token, which
     * therefore only matches if token itself is lower case; then the ignore pattern against the
     * combined error#output message. A null whyIgnore disables that last check.
     */
    protected void process(final List<String> runCommand,final String token, final String error,final Pattern whyIgnore 
    ) throws AutoUpgException{
        ExecuteProcess exProc = new ExecuteProcess(ExecutionEnv.getEnv(dispatcherHelper.getUc(), executionEnv), dispatcherHelper.getLogger());
        // The last flag passed to doCmds is true exactly when an ignore pattern was supplied.
        final ExecuteProcess.ProcessResult pResult=exProc.doCmds(runCommand, null, null, (whyIgnore != null));
        final String rawOutput = pResult.getRawOutput();
        if (pResult.wasSuccessful() )
            return;
        if((rawOutput.toLowerCase().contains( token )))
            return;
        final String excMessage=error+"#"+rawOutput;
        if ((whyIgnore != null) && whyIgnore.matcher(excMessage).find())
            return;
        // With error text E and raw output X, the thrown message is E#X, the same string the
        // ignore pattern was tested against.
        throw new AutoUpgException(excMessage);
    }

    public abstract void action() throws AutoUpgException;
}
