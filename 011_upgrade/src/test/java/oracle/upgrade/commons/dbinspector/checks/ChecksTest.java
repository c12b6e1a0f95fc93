/*
 * Runs single checks straight through a ChecksEngine made by engine(). engine() empties a named
 * folder, loads PRECHECKS steady data, writes the given lines as one pfile and passes that file as
 * before, during and after pfile. Each check is built on the engine and queried with checkCode("",
 * sid). The tests read the returned Action's result, its PL/SQL flag or its code text, covering
 * flash_recovery_area_setup, hidden_params and invalid_laf.
 */
package oracle.upgrade.commons.dbinspector.checks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.dbinspector.tools.ChecksEngine;
import oracle.upgrade.commons.dbinspector.tools.SteadyData;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

class ChecksTest {

    /**
     * Calling it again with the same name wipes the same folder, so each engine sees only its
     * newest pfile.
     */
    private static ChecksEngine engine(String name, UpgradeConfig uc, String... duringPfile) throws Exception {
        Path dir = Fixtures.dir(name);
        UpgLogger logger = Fixtures.logger(dir);
        SteadyData steadyData = SteadyData.newSoftInstance(uc, logger, Stage.PRECHECKS);
        steadyData.loadContext();
        Path pfile = Files.write(dir.resolve("pfile.ora"), List.of(duringPfile));
        return new ChecksEngine(logger, uc, Stage.PRECHECKS, pfile.toFile(), pfile.toFile(), pfile.toFile(),
                steadyData, dir.toString());
    }

    @Test
    void flashRecoveryAreaIsNeededOnlyForRestoration() throws Exception {
        UpgradeConfig restoring = Fixtures.config("DB19R", Fixtures.home("home-bare"), "restoration", "yes");
        // A destination row and a nonzero size are both seeded so the first run passes; deleting
        // the destination row alone turns the next run into FAILURE.
        Fixtures.seed(restoring, "insert into sys.v$recovery_file_dest values ('/fra', 100, 0);",
                "update sys.v$parameter set value = '100' where name = 'db_recovery_file_dest_size';");
        assertEquals("SUCCESS", new flash_recovery_area_setup(engine("flash", restoring)).checkCode("", "DB19R").getResult());

        Fixtures.sql(restoring).quickSQL("delete from sys.v$recovery_file_dest;");
        assertEquals("FAILURE", new flash_recovery_area_setup(engine("flash", restoring)).checkCode("", "DB19R").getResult());

        // Same SID and home without restoration: the check passes even though the destination row
        // is still gone.
        UpgradeConfig plain = Fixtures.config("DB19R", restoring.getSourceHome());
        assertEquals("SUCCESS", new flash_recovery_area_setup(engine("flash", plain)).checkCode("", "DB19R").getResult());
    }

    @Test
    void hiddenParamsReportsThoseSetInThePfileThatAreNotObsolete() throws Exception {
        UpgradeConfig uc = Fixtures.config("DB19H", Fixtures.home("home-bare"));
        Fixtures.seed(uc);
        // _bar is modified in the session, _old is obsolete, _foo is set for this instance.
        ChecksEngine engine = engine("hidden", uc, "*._bar=1", "*._OLD=1", "DB19H._foo=1", "*.processes=300");
        // Only _foo is reported: _OLD in the pfile is still treated as the obsolete _old, and
        // processes is not hidden.
        assertEquals("_foo", new hidden_params(engine).checkCode("", "DB19H").getResult());

        // Once _rac_dbtype_reset exists in v$parameter and is set in the pfile, the check returns
        // PL/SQL code whose list carries both names joined by commas.
        Fixtures.sql(uc).quickSQL("insert into sys.v$parameter values ('_rac_dbtype_reset', 'TRUE', 'FALSE', 'FALSE');");
        engine = engine("hidden", uc, "DB19H._foo=1", "*._rac_dbtype_reset=TRUE");
        Action rac = new hidden_params(engine).checkCode("", "DB19H");
        assertTrue(rac.isPlSql());
        assertTrue(rac.getCode().contains("',_foo,_rac_dbtype_reset,'"), rac.getCode());

        // A pfile with no hidden parameter gives SUCCESS.
        assertEquals("SUCCESS", new hidden_params(engine("hidden", uc, "*.processes=300")).checkCode("", "DB19H").getResult());
    }

    @Test
    void invalidLafRunsTheQueryOnlyWhenThePfileLacksTheFormat() throws Exception {
        UpgradeConfig uc = Fixtures.config("DB19L", Fixtures.home("home-bare"));
        Fixtures.seed(uc);
        String full = new invalid_laf(engine("laf", uc, "*.processes=300")).checkCode("", "DB19L").getCode();
        // The steady-data names become their values: the target release.
        assertTrue(full.contains("PUT_LINE('19.0.0.0.0#'||laf_format)"), full);
        // With the format missing from the pfile, the code has to query v$parameter.
        assertTrue(full.contains("v$parameter"));

        String set = new invalid_laf(engine("laf", uc, "*.log_archive_format='%t_%s_%r.dbf'")).checkCode("", "DB19L").getCode();
        // Once the pfile sets log_archive_format, the code skips v$parameter and only prints
        // SUCCESS.
        assertFalse(set.contains("v$parameter"));
        assertTrue(set.contains("PUT_LINE('SUCCESS')"));
    }
}
