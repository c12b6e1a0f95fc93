/*
 * main parses the arguments, sets up the global logger and the shared settings, then runs each
 * database entry through validate. Accepted entries go into settings, and refused ones are
 * reported. After the bootstrap validations it picks the next free job id. For each entry it fills
 * jobsTable and creates the job's directories, then builds one task, logger and thread per entry.
 * It starts a daemon console thread for abort commands, starts the job threads and joins them all,
 * then prints the stage summary. The two loops over the entries must walk them in the same order,
 * because job ids are counted up from firstJobId in both.
 */
package oracle.upgrade.autoupgrade.boot;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Observer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.config.ConfigParameters;
import oracle.upgrade.autoupgrade.config.OracleHomeValidator;
import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.autoupgrade.config.UpgradeConfigValidator;
import oracle.upgrade.autoupgrade.config.jvalid.HardStopperComponentsCheck;
import oracle.upgrade.autoupgrade.config.jvalid.NonCDBConversion;
import oracle.upgrade.autoupgrade.config.jvalid.Noncdb2PDBUpgMode;
import oracle.upgrade.autoupgrade.config.jvalid.PendingPlugInViolations;
import oracle.upgrade.autoupgrade.config.jvalid.Validable;
import oracle.upgrade.autoupgrade.dbchecks.AutoUpgChecks;
import oracle.upgrade.autoupgrade.dbupgrade.AutoUpgrade;
import oracle.upgrade.autoupgrade.dispatcher.strategy.interfaces.IExecuteTask;
import oracle.upgrade.autoupgrade.dispatcher.strategy.strategies.AnalyzeDBS;
import oracle.upgrade.autoupgrade.dispatcher.strategy.strategies.DeployDBS;
import oracle.upgrade.autoupgrade.dispatcher.strategy.strategies.DeployFixUps;
import oracle.upgrade.autoupgrade.dispatcher.strategy.strategies.DeployUpgrade;
import oracle.upgrade.autoupgrade.jobManager.kickoff.verification.InitValidations;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.autoupgrade.utils.pojos.DeployOption;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.BackBone;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.autoupgrade.utils.schema.Utilities;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.logger.UpgLoggerBuilder;
import oracle.upgrade.commons.pojos.Container;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;
import oracle.upgrade.commons.pojos.tracing.Operation;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.pojos.tracing.Status;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * The program: "-config FILE -mode analyze|fixups|deploy|upgrade [-debug]". It reads the
 * configuration, keeps each database whose settings are valid, whose rules hold and whose instance
 * is in the state the mode needs, and runs a job for each, one thread a job, through the stages of
 * the mode. The program's logs and status.json and progress.json go under the global log_dir, each
 * job's logs, checklists and reports under &lt;log_dir&gt;/&lt;sid&gt;/&lt;job id&gt;, job ids going on from those
 * of earlier runs. While the jobs run, the line "abort -job N" on standard input stops job N. At
 * the end it prints the stages of the jobs, and exits with 1 when a job failed or no database was
 * left to run.
 */
public final class AutoUpgMain {

    /**
     * Assigned in main before validation and job setup. The console thread reads its logger if
     * stdin fails.
     */
    public static Settings settings = null;
    /**
     * Keyed by job id and filled for every entry before any job thread is created. main reads it
     * back when it makes each job's logger.
     */
    public static Map<Integer, Job> jobsTable = new ConcurrentHashMap<>();
    /**
     * Logs the notifying BackBone's job at debug level. It casts its source to BackBone, so any
     * other Observable would throw.
     */
    public static Observer jobsMonitor = null;

    private static final Language lang = Language.getInstance();
    /**
     * Matched against the whole trimmed line. "abort -job 101" gives group "101", while "abort
     * -job101" fails because \s+ needs at least one space.
     */
    private static final Pattern ABORT = Pattern.compile("abort\\s+-job\\s+(\\d+)");
    /**
     * The lowest id a job can get. main raises the start past ids found from earlier runs.
     */
    private static final int FIRST_JOB_ID = 100;

    private AutoUpgMain() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        String configFile = null;
        DeployMode mode = null;
        boolean debug = false;
        // Unknown arguments are skipped. A flag given more than once keeps its last value. -config
        // or -mode as the last argument, with no value after it, is ignored.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-debug")) {
                debug = true;
            } else if (args[i].equals("-config") && i + 1 < args.length) {
                configFile = args[++i];
            } else if (args[i].equals("-mode") && i + 1 < args.length) {
                // Upper-casing lets "analyze" match ANALYZE. A name matching no DeployMode leaves
                // mode null, which leads to the usage message.
                String name = args[++i].toUpperCase();
                mode = Arrays.stream(DeployMode.values()).filter(m -> m.name().equals(name)).findFirst().orElse(null);
            }
        }
        if (configFile == null || mode == null) {
            System.err.println(lang.txt("AUM_USAGE"));
            System.exit(1);
        }
        Map<String, Map<String, String>> config = Settings.readConfig(configFile);
        // The log directory comes from the global section. A missing log_dir ends the program
        // before any logger exists.
        String logDir = config.get(Constants.GLOBAL_PARAM_PREFIX).getOrDefault(ConfigParameters.logDir.getName(), "N/A");
        if (logDir.equals("N/A")) {
            System.err.println(lang.txt("INVALID_VALUE", Constants.GLOBAL_PARAM_PREFIX + ".log_dir", logDir));
            System.exit(1);
        }
        // The global log, the user log and the incidents log all go to files under logDir.
        UpgLogger logger = new UpgLoggerBuilder(logDir).newAppender("global.log").newLocalAppender("global_user.log")
                .newIncidentsAppender("global_err.log").debug(debug).create();
        Map<String, String> buildInfo = new LinkedHashMap<>();
        buildInfo.put("config", configFile);
        buildInfo.put("mode", mode.name());
        buildInfo.put("java", System.getProperty("java.version"));
        Utilities.printBuildInfo(logger, buildInfo);
        settings = new Settings(mode, debug, logger);
        // Set here, after the logger exists, because the observer logs through it.
        jobsMonitor = (backBone, arg) -> logger.debug(((BackBone) backBone).getJob().toString());

        UpgradeConfigValidator validator = new UpgradeConfigValidator(logger, mode);
        // Every key except the global prefix is one database entry. A refused entry is reported on
        // stderr and in the log, and the other entries are still checked.
        for (Map.Entry<String, Map<String, String>> entry : config.entrySet()) {
            if (!entry.getKey().equals(Constants.GLOBAL_PARAM_PREFIX)) {
                UpgradeConfig uc = new UpgradeConfig(entry.getValue());
                String refused = validate(uc, entry.getValue(), validator, mode, logger);
                if (refused == null) {
                    settings.getUpgradeConfigEntries().add(uc);
                } else {
                    System.err.println(lang.txt("AUM_REFUSED", entry.getKey(), refused));
                    logger.error(lang.entxt("AUM_REFUSED", entry.getKey(), refused));
                }
            }
        }
        // Bootstrap validations run on the accepted entries before the empty check, so the program
        // ends only if no entry was left to run.
        InitValidations.createInstance(settings).runBootstrapValidations();
        if (settings.getUpgradeConfigEntries().isEmpty()) {
            System.err.println(lang.txt("AUM_NO_JOBS"));
            System.exit(1);
        }

        // Scans the log_dir of every section, global included. Numeric subdirectories of each
        // database directory are earlier job ids. For example, orcl/100 and orcl/105 give
        // firstJobId 106. Missing directories make listFiles return null, which is treated as
        // empty.
        int firstJobId = FIRST_JOB_ID;
        for (Map<String, String> entry : config.values()) {
            File[] dbDirs = new File(entry.get(ConfigParameters.logDir.getName())).listFiles(File::isDirectory);
            for (File dbDir : dbDirs == null ? new File[0] : dbDirs) {
                String[] earlierJobs = dbDir.list((dir, name) -> name.matches("\\d+"));
                for (String earlier : earlierJobs == null ? new String[0] : earlierJobs) {
                    firstJobId = Math.max(firstJobId, Integer.parseInt(earlier) + 1);
                }
            }
        }
        int jobId = firstJobId;
        for (UpgradeConfig uc : settings.getUpgradeConfigEntries()) {
            Job job = new Job(jobId, uc.getSID());
            job.setStage(Stage.SETUP);
            job.setOperation(Operation.PREPARING);
            job.setStatus(Status.RUNNING);
            job.setStartTime(LocalDateTime.now());
            job.initializeMarks();
            // STATUS_DIR goes under the global logDir and TEMP_DIR under <log_dir>/<sid>. Every
            // other directory goes under <log_dir>/<sid>/<job id>. Each path is saved in the entry
            // under the enum constant's name.
            File dbDir = new File(uc.getLogDir(), uc.getSID());
            for (Directories dir : Directories.values()) {
                File parent = dir == Directories.STATUS_DIR ? new File(logDir)
                        : dir == Directories.TEMP_DIR ? dbDir : new File(dbDir, Integer.toString(jobId));
                File path = new File(parent, dir.getFolder());
                path.mkdirs();
                uc.setPath(dir.name(), path.getPath());
            }
            // Post-increment: this job gets jobId, and the next entry gets the one after it.
            jobsTable.put(jobId++, job);
        }

        // Filled completely before the console thread starts, so every job can be aborted from the
        // first typed line.
        Map<Integer, IExecuteTask> tasks = new ConcurrentHashMap<>();
        List<Thread> threads = new ArrayList<>();
        // Set by any job thread that fails. It is read only after every thread has been joined.
        AtomicBoolean failed = new AtomicBoolean(false);
        // Restarts from firstJobId and walks the entries in the same order as the loop above, so
        // id matches the Job stored for uc.
        jobId = firstJobId;
        for (UpgradeConfig uc : settings.getUpgradeConfigEntries()) {
            int id = jobId++;
            UpgLogger jobLogger = Utilities.createLogger(jobsTable.get(id), uc);
            ManageStatus.getInstance().setJobNo(uc.getSID(), id);
            IExecuteTask task = newTask(mode, uc, id, jobLogger);
            tasks.put(id, task);
            System.out.println(lang.txt("AUM_JOB", id, uc.getSID(), mode));
            // Each job first sleeps until its start time, then runs. AutoUpgException is shown
            // through errorText. Interruption and runtime errors are shown as they are. All of
            // these mark the run as failed.
            Thread thread = new Thread(() -> {
                try {
                    waitForStartTime(uc);
                    task.exec();
                } catch (AutoUpgException e) {
                    failed.set(true);
                    System.err.println(lang.txt("AUM_JOB_FAILED", id, uc.getSID(), errorText(e)));
                    jobLogger.error(e.getMessage(), e);
                } catch (InterruptedException | RuntimeException e) {
                    failed.set(true);
                    System.err.println(lang.txt("AUM_JOB_FAILED", id, uc.getSID(), e));
                    jobLogger.error(String.valueOf(e), e);
                }
            }, "job-" + id);
            threads.add(thread);
        }
        // A daemon thread, so a console blocked on stdin does not keep the program alive once the
        // jobs end. It is started before the jobs so that aborts can be typed at once.
        Thread console = new Thread(() -> console(tasks), "console");
        console.setDaemon(true);
        console.start();
        for (Thread thread : threads) {
            thread.start();
        }
        // The summary must wait until every job thread has finished.
        for (Thread thread : threads) {
            thread.join();
        }
        String summary = Utilities.generateStageSummary(-1);
        System.out.println(summary);
        logger.info(summary);
        // The exit code is 1 if any job failed, otherwise 0.
        System.exit(failed.get() ? 1 : 0);
    }

    /**
     * Validates the settings of an entry, then reads what its database is and checks the rules
     * of the mode.
     *
     * @return why the entry is refused, or null
     */
    private static String validate(UpgradeConfig uc, Map<String, String> params, UpgradeConfigValidator validator,
            DeployMode mode, UpgLogger logger) {
        // IndexOutOfBoundsException covers query rows or comma fields missing in readDatabase. Any
        // of these exceptions refuses the entry, and its message becomes the reason.
        try {
            // An unknown parameter refuses the entry before anything else is checked. Only the
            // first unknown name is reported.
            for (String name : params.keySet()) {
                if (Arrays.stream(ConfigParameters.values()).noneMatch(p -> p.getName().equals(name))) {
                    return lang.txt("AUM_UNKNOWN_PARAMETER", name);
                }
            }
            // In UPGRADE mode the source home check is skipped, and the database is read from the
            // target home.
            boolean upgrade = mode == DeployMode.UPGRADE;
            OracleHomeValidator.OHDetails target = OracleHomeValidator.getOHDetails(uc.getTargetHome());
            String targetVersion = validator.findTargetVersion(uc.getTargetVersion(), target, uc.getSID());
            // restoration and the time zone upgrade setting are rewritten with their checked
            // yes/no value, but only when the entry sets them.
            for (ConfigParameters yesNo : List.of(ConfigParameters.restoration, ConfigParameters.timezoneUpg)) {
                if (params.containsKey(yesNo.getName())) {
                    uc.put(yesNo.getName(), validator.validateYesNoValue(yesNo.getName(), params.get(yesNo.getName())));
                }
            }
            UserAction afterAction = validator.validateAction(params.getOrDefault(ConfigParameters.afterAction.getName(), "N/A"));
            uc.setAfterAction(afterAction);
            // && stops at the first failing check. ANALYZE and FIXUPS skip the target home/SID
            // check. A start_time of "N/A" is checked as NOW, and a checklist of "N/A" is passed
            // as null.
            boolean valid = (upgrade || validator.validateOHSid(uc.getSourceHome(), uc.getSID(), false))
                    && (mode == DeployMode.ANALYZE || mode == DeployMode.FIXUPS
                            || validator.validateOHSid(uc.getTargetHome(), uc.getSID(), true))
                    && validator.validateTargetVersion(targetVersion)
                    && validator.validateStartTime(uc.getStartTime().equals("N/A") ? Constants.STARTTIME_NOW : uc.getStartTime())
                    && validator.validateCheckListFile(uc.getCheckList().equals("N/A") ? null : uc.getCheckList())
                    && validator.validateCustomEnv(uc.getCustomEnv())
                    && validator.validateTargetPdbName(uc.getTargetPdbName())
                    && afterAction.isValid()
                    && uc.getTargetPdbCopyOption().validate(logger)
                    && validator.validateTNSFile(uc.getSourceTnsAdmin(), ConfigParameters.sourceTnsAdminDir.getName())
                    && validator.validateTNSFile(uc.getTargetTnsAdmin(), ConfigParameters.targetTnsAdminDir.getName())
                    && validator.validateLDAPFile(uc.getSourceLdapAdmin(), ConfigParameters.sourceLdapAdminDir.getName())
                    && validator.validateLDAPFile(uc.getTargetLdapAdmin(), ConfigParameters.targetLdapAdminDir.getName());
            if (!valid) {
                return lang.txt("AUM_INVALID_SETTINGS");
            }
            // Stored only once the settings are valid. deployOption below reads it back.
            uc.put(ConfigParameters.targetVersion.getName(), targetVersion);
            // Must come before findTargetBase and deployOption, which use the db name, the CDB
            // flag and the source version set there.
            readDatabase(uc, upgrade ? ExecuteSql.execFromTarget(logger, uc) : ExecuteSql.execFromSource(logger, uc));
            String targetBase = validator.findTargetBase(uc.getTargetHome(), target, uc.getDbName(), uc.getSID(),
                    params.getOrDefault(ConfigParameters.targetBase.getName(), "N/A"));
            if (targetBase == null) {
                return lang.txt("AUM_INVALID_SETTINGS");
            }
            uc.put(ConfigParameters.targetBase.getName(), targetBase);
            uc.put("deploy_option", deployOption(uc, validator).name());
            // The rules are tried in list order, and the first broken rule refuses the entry. The
            // English details go to the log, and the localized summary and details are returned.
            for (Validable rule : List.of(HardStopperComponentsCheck.newInstance(logger), NonCDBConversion.newInstance(logger),
                    Noncdb2PDBUpgMode.newInstance(), PendingPlugInViolations.newInstance(logger))) {
                if (rule.appliesTo(uc, mode) && !rule.isValidSetup(uc, mode)) {
                    logger.error(rule.getBrokenRuleDetailsEN().orElse(""));
                    return rule.validationSummary() + " " + rule.getBrokenRuleDetails().orElse("");
                }
            }
            // null means the entry is accepted and will get a job.
            return null;
        } catch (ConfigurationError | SQLException | IndexOutOfBoundsException e) {
            logger.error(e.getMessage(), e);
            return e.getMessage();
        }
    }

    /**
     * Reads the name and unique name of the database (its name when db_unique_name is not set),
     * whether it is a CDB and its PDBs, and the release and edition of its instance.
     */
    private static void readDatabase(UpgradeConfig uc, ExecuteSql sql) throws SQLException {
        // Expected rows: 0 is "name,cdb", 1 is "version,edition", and 2 is db_unique_name when
        // that parameter is set. For example, the rows "ORCL,YES" and "19.0.0.0.0,EE" with no
        // third row give db_unique_name ORCL.
        List<String> rows = sql.quickSQL("select name || ',' || cdb from sys.v$database;\n"
                + "select version || ',' || edition from sys.v$instance;\n"
                + "select value from sys.v$parameter where name = 'db_unique_name';");
        String[] database = rows.get(0).split(",");
        String[] instance = rows.get(1).split(",");
        uc.put("db_name", database[0]);
        uc.put("db_unique_name", rows.size() > 2 ? rows.get(2) : database[0]);
        uc.put("source_version", instance[0]);
        uc.put("edition", instance[1]);
        // Only the exact text YES marks a CDB, and only then are the PDBs read.
        uc.setCdb(database[1].equals("YES"));
        if (uc.isCdb()) {
            // Seven comma-separated fields per PDB, in con_id order. A null application root id
            // comes back as 'N/A'. Each name is added to the name list and its container to the
            // PDB list, in the same order.
            for (String row : sql.quickSQL("select con_id || ',' || name || ',' || application_root || ','"
                    + " || application_pdb || ',' || application_seed || ',' || nvl(to_char(application_root_con_id), 'N/A')"
                    + " || ',' || application_root_clone from sys.v$pdbs order by con_id;")) {
                String[] pdb = row.split(",");
                uc.getPdbNamesList().add(pdb[1]);
                uc.getPdbList().add(Container.newContainer(pdb[0], pdb[1], pdb[2].equals("YES"), pdb[3].equals("YES"),
                        pdb[4].equals("YES"), pdb[5], pdb[6].equals("YES")));
            }
        }
    }

    private static DeployOption deployOption(UpgradeConfig uc, UpgradeConfigValidator validator) {
        // If no target CDB is set, the plain option is used and no version comparison is made.
        if (uc.getTargetCdb().equals("N/A")) {
            return DeployOption.normal;
        }
        // The source's CDB flag is passed as YES or NO.
        if (validator.isNCdb20(uc.getTargetVersion(), uc.isCdb() ? "YES" : "NO")) {
            return DeployOption.noncdb20;
        }
        // If source and target have the same major version, the database becomes a PDB of that
        // version. Otherwise it is converted as a non-CDB to a PDB.
        return oracle.upgrade.commons.helpers.Utilities.getMajorVersion(uc.getSourceVersion())
                == oracle.upgrade.commons.helpers.Utilities.getMajorVersion(uc.getTargetVersion())
                ? DeployOption.sameverpdb : DeployOption.noncdb2pdb;
    }

    private static IExecuteTask newTask(DeployMode mode, UpgradeConfig uc, int jobId, UpgLogger logger) {
        // Each job gets its own checks object. Every mode except ANALYZE also gets an AutoUpgrade.
        AutoUpgChecks auto = new AutoUpgChecks(uc, logger, jobId);
        switch (mode) {
            case ANALYZE:
                return new AnalyzeDBS(uc, jobId, logger, auto);
            case FIXUPS:
                return new DeployFixUps(uc, jobId, logger, auto, new AutoUpgrade(uc, logger, jobId));
            case UPGRADE:
                return new DeployUpgrade(uc, jobId, logger, auto, new AutoUpgrade(uc, logger, jobId));
            // DEPLOY, and any mode not named above, takes this branch.
            default:
                return new DeployDBS(uc, jobId, logger, auto, new AutoUpgrade(uc, logger, jobId));
        }
    }

    /**
     * Waits for the start_time of the entry, "NOW" or dd/MM/yyyy HH:mm:ss.
     */
    private static void waitForStartTime(UpgradeConfig uc) throws InterruptedException {
        // "N/A" or NOW in any case starts the job at once.
        if (uc.getStartTime().equals("N/A") || uc.getStartTime().equalsIgnoreCase(Constants.STARTTIME_NOW)) {
            return;
        }
        try {
            // A start time already past gives a negative wait, which is clamped to 0. An
            // interrupted sleep reaches the job thread, which marks the run as failed.
            long wait = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(uc.getStartTime()).getTime()
                    - System.currentTimeMillis();
            Thread.sleep(Math.max(0, wait));
        } catch (ParseException e) {
            // validated before
        }
    }

    private static void console(Map<Integer, IExecuteTask> tasks) {
        // Reads lines until stdin ends. Closing the input ends the console, and the jobs keep
        // running.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                Matcher abort = ABORT.matcher(line.trim());
                IExecuteTask task = abort.matches() ? tasks.get(Integer.parseInt(abort.group(1))) : null;
                // Bad syntax and ids of jobs not in this run both print the console usage.
                if (task == null) {
                    System.out.println(lang.txt("AUM_CONSOLE_USAGE"));
                    continue;
                }
                try {
                    task.killJob();
                } catch (AutoUpgException e) {
                    System.err.println(errorText(e));
                }
            }
        } catch (IOException e) {
            // settings is set before this thread starts, so its logger is there.
            settings.getLogger().warn(e.getMessage(), e);
        }
    }

    /**
     * The text of an error id, then its details.
     */
    private static String errorText(AutoUpgException e) {
        // The message has the form "ID#details", split at the first '#' only, so later '#'
        // characters stay in the details. A null message becomes "null".
        String[] parts = String.valueOf(e.getMessage()).split("#", 2);
        try {
            return lang.txt(parts[0]) + (parts.length > 1 ? " " + parts[1] : "");
        } catch (MissingResourceException missing) {
            // If the id has no text in the language bundle, the raw message is shown.
            return e.getMessage();
        }
    }
}
