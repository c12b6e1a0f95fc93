/*
 * Base class for the RAC steps. It derives the source and target srvctl directories and the
 * version-dependent database flag from the job's config. It routes each command through
 * ProcExecutor with this step's helper and environment, and subclasses put their work in action.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.proc.ProcExecutor;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.processes.ExecutionEnv;

public abstract class RACWork extends BackBone {

    final Language lang = Language.getInstance();
    private final DispatcherHelper dispatcherHelper;
    private final ExecutionEnv.SelectDB executionEnv;
    final String sourceHome;
    final String targetHome;
    final String bin = "bin";
    final String fileSeparator = File.separator;
    final String sourceBin;
    final String targetBin;
    final UpgLogger logger;
    final String strDB;
    final String srvctl = "srvctl";
    final String database = "database";


    public RACWork(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB executionEnv) {
        this.dispatcherHelper = dispatcherHelper;
        this.executionEnv = executionEnv;
        this.strDB = dispatcherHelper.getUc().getSourceVersion().startsWith("11") ? "-d" : "-db";
        dispatcherHelper.getUc();
        sourceHome = dispatcherHelper.getUc().getSourceHome();
        targetHome = dispatcherHelper.getUc().getTargetHome();
        // Ends with the separator so that "srvctl" can be appended directly. With "/" as the
        // separator, home "/u01/db" gives "/u01/db/bin/".
        sourceBin = sourceHome + this.fileSeparator + bin + this.fileSeparator;
        targetBin = targetHome + this.fileSeparator + bin + this.fileSeparator;
        logger = dispatcherHelper.getLogger();
    }

    /**
     * The token, error prefix and ignore pattern pass through unchanged, and the method returns
     * the command's raw output.
     */
    protected String process(
        List<String> runCommand,
        String token,
        String error,
        Pattern ignorePattern) throws AutoUpgException {
       return ProcExecutor.execProcess(runCommand, token, error, ignorePattern, dispatcherHelper, executionEnv);
    }

    public abstract void action() throws AutoUpgException;

}
