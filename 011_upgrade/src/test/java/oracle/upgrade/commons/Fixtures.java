package oracle.upgrade.commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.logger.UpgLoggerBuilder;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Test helpers: an Oracle home of stand-ins, seeded databases of the sqlplus stand-in, configs
 * and loggers, all under target/.
 */
public final class Fixtures {

    private static final UpgLogger SQL_LOG = logger(Paths.get("target", "011-tests").toAbsolutePath());

    private Fixtures() {
    }

    /**
     * A fresh, empty folder target/011-tests/name.
     */
    public static Path dir(String name) throws IOException {
        Path dir = Paths.get("target", "011-tests", name).toAbsolutePath();
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(dir);
        return dir;
    }

    /**
     * A home made by stubs/make-home.sh.
     */
    public static String home(String name) throws Exception {
        Path home = dir(name);
        new ProcessBuilder("bash", "stubs/make-home.sh", home.toString()).inheritIO().start().waitFor();
        return home.toString();
    }

    /**
     * A non-CDB entry: the given SID and home for source and target, target version 19, and the
     * given "key", "value" pairs.
     */
    public static UpgradeConfig config(String sid, String home, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        params.put("sid", sid);
        params.put("source_home", home);
        params.put("target_home", home);
        params.put("target_version", "19");
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return new UpgradeConfig(params);
    }

    public static UpgLogger logger(Path dir) {
        return new UpgLoggerBuilder(dir.toString()).newAppender("test.log").create();
    }

    /**
     * Makes the database of the SID (and of each PDB of a CDB) anew from seed.sql, then runs the
     * given statements in the SID's (root) database.
     */
    public static void seed(UpgradeConfig uc, String... statements) throws Exception {
        File[] old = new File(System.getenv("STUB_STATE"), "db").listFiles(
                (d, n) -> n.startsWith(uc.getSID() + ".") || n.startsWith(uc.getSID() + "_"));
        for (File file : old == null ? new File[0] : old) {
            Files.delete(file.toPath());
        }
        String seed;
        try (InputStream in = Fixtures.class.getResourceAsStream("seed.sql")) {
            seed = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        sql(uc).quickSQL(seed + String.join("\n", statements));
        for (String pdb : uc.getPdbNamesList()) {
            sql(uc).quickSQL(pdb, seed);
        }
    }

    public static ExecuteSql sql(UpgradeConfig uc) {
        return ExecuteSql.execFromSource(SQL_LOG, uc);
    }
}
