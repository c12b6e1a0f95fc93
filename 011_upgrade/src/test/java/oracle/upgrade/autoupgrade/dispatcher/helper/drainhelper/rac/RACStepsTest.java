/*
 * Drives the cluster steps of the drain stage one after another on a single job, against srvctl
 * and ASM state kept as files under STUB_STATE. The test seeds a database whose gv$parameter rows
 * give both instances one spfile in ASM, registers a job, and writes its during-upgrade and
 * after-upgrade pfiles. It then clears what earlier runs left and registers and starts RACDB and
 * its service S1 with srvctl. After each step it checks the job context, srvctl output, RACDB's
 * registration files, the pfiles or the instance status, and each step starts from the state the
 * one before it left.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.Jobs;
import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecutionEnv.SelectDB;

class RACStepsTest {

    /**
     * Root of the files in which srvctl and ASM keep their state; the variable must be set in the
     * environment.
     */
    private static final Path STATE = Paths.get(System.getenv("STUB_STATE"));

    /**
     * Runs srvctl from the PATH with stderr merged into stdout and returns the output trimmed; the
     * exit code is not read.
     */
    private static String srvctl(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("srvctl"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        process.waitFor();
        return output.trim();
    }

    /**
     * Reads one attribute file of RACDB's registration, such as "home"; a missing file gives null,
     * and as the checks below read it, an existing file, even an empty one, marks its flag as set.
     */
    private static String registration(String file) throws Exception {
        Path path = STATE.resolve("srvctl-db/RACDB").resolve(file);
        return Files.exists(path) ? Files.readString(path).trim() : null;
    }

    @Test
    void theStepsMoveTheClusterDatabaseToTheTargetHomeAndBack() throws Exception {
        Path dir = Fixtures.dir("rac");
        String source = Fixtures.home("rac-12");
        String target = Fixtures.home("rac-19");
        UpgradeConfig uc = Fixtures.config("RAC1", source, "target_home", target, "db_name", "RACDB",
                "source_version", "12.2.0.1.0");
        // The resource name resolves against the package of Jobs; both rows name the same spfile.
        Fixtures.seed(uc, Jobs.resource("boot/database.sql"),
                "create table sys.gv$parameter (inst_id number, name varchar2(80), value varchar2(4000));",
                "insert into sys.gv$parameter values (1, 'spfile', '+DATA/RACDB/spfileRACDB.ora');",
                "insert into sys.gv$parameter values (2, 'spfile', '+DATA/RACDB/spfileRACDB.ora');");
        int jobId = Jobs.register(uc, dir.resolve("logs"));
        // After the shutdown step this file is expected to hold only the cluster_database line,
        // without its spfile line.
        Path during = Files.write(dir.resolve("logs/temp/during_upgrade_pfile_RAC1.ora"),
                List.of("*.spfile='+DATA/RACDB/spfileRACDB.ora'", "*.cluster_database=FALSE"));
        Files.write(dir.resolve("logs/temp/after_upgrade_pfile_RAC1.ora"), List.of("*.cluster_database=TRUE"));
        // Earlier runs leave the ASM spfile and RACDB's registration behind; sorting in reverse
        // deletes files before their folders.
        Files.deleteIfExists(STATE.resolve("asm/DATA/spfileRAC1.ora"));
        if (Files.exists(STATE.resolve("srvctl-db/RACDB"))) {
            try (Stream<Path> files = Files.walk(STATE.resolve("srvctl-db/RACDB"))) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        srvctl("add", "database", "-db", "RACDB", "-oraclehome", source);
        srvctl("start", "database", "-db", "RACDB");
        srvctl("add", "service", "-db", "RACDB", "-service", "S1");
        srvctl("start", "service", "-db", "RACDB", "-service", "S1");
        UpgLogger logger = Fixtures.logger(dir);
        DispatcherHelper helper = new DispatcherHelper(uc, logger, jobId, Database.useTarget(logger, uc, "DRAIN"));

        new CheckSpfileInASM(helper, SelectDB.SOURCE).action();
        // The step stores the folder of the spfile, "+DATA/RACDB/" taken from
        // "+DATA/RACDB/spfileRACDB.ora", in the job context.
        assertEquals("+DATA/RACDB/", AutoUpgMain.jobsTable.get(jobId).getJobContext("gi_resourcer_spfile_location").get());

        new ShutdownRACServices(helper, SelectDB.SOURCE).action();
        // Services that are down already are no error.
        new ShutdownRACServices(helper, SelectDB.SOURCE).action();
        assertEquals("Service S1 is not running.", srvctl("status", "service", "-db", "RACDB"));

        new ShutdownDisableStartRAC(helper, SelectDB.SOURCE).action();
        // Not running, and disabled.
        assertEquals(Arrays.asList(null, ""), Arrays.asList(registration("running"), registration("disabled")));
        assertEquals(List.of("*.cluster_database=FALSE"), Files.readAllLines(during));
        // The instance is then in OPEN MIGRATE.
        assertEquals(List.of("OPEN MIGRATE"), Fixtures.sql(uc).quickSQL("select status from sys.v$instance;"));

        new StartupRACTarget(helper, SelectDB.TARGET).action();
        // The spfile written to ASM takes the after-upgrade pfile's contents and is named after
        // the SID RAC1.
        assertEquals(List.of("*.cluster_database=TRUE"), Files.readAllLines(STATE.resolve("asm/DATA/spfileRAC1.ora")));
        // Registered on the target home, running, and enabled.
        assertEquals(Arrays.asList(target, "", null), Arrays.asList(registration("home"), registration("running"),
                registration("disabled")));

        // Stopped and disabled again before DowngradeRAC, which should leave RACDB on the source
        // home and its version, running and enabled.
        srvctl("stop", "database", "-db", "RACDB");
        srvctl("disable", "database", "-db", "RACDB");
        new DowngradeRAC(helper, SelectDB.TARGET).action();
        assertEquals(Arrays.asList(source, "12.2.0.1.0", "", null), Arrays.asList(registration("home"),
                registration("version"), registration("running"), registration("disabled")));
    }
}
