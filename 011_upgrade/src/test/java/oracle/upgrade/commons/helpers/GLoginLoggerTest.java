/*
 * Checks that GLoginLogger copies each home's sqlplus/admin/glogin.sql into the log. The source
 * file's content appears, and a missing target file is logged as its path followed by "does not
 * exist". After the further call with home N/A, the log must hold exactly three lines.
 */
package oracle.upgrade.commons.helpers;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.commons.Fixtures;

class GLoginLoggerTest {

    @Test
    void logsTheGloginOfEachHome() throws Exception {
        Path dir = Fixtures.dir("glogin");
        Path source = Files.createDirectories(dir.resolve("source/sqlplus/admin"));
        Files.write(source.resolve("glogin.sql"), List.of("set pagesize 100"));
        new GLoginLogger(Fixtures.config("DB19", dir.resolve("source").toString(), "target_home", dir.resolve("target").toString()),
                Fixtures.logger(dir)).log();
        new GLoginLogger("N/A", Fixtures.logger(dir)).log();

        String log = Files.readString(dir.resolve("test.log"));
        assertTrue(log.contains("set pagesize 100"), log);
        assertTrue(log.contains(dir.resolve("target/sqlplus/admin/glogin.sql") + " does not exist"), log);
        assertTrue(log.split("\n").length == 3, log);
    }
}
