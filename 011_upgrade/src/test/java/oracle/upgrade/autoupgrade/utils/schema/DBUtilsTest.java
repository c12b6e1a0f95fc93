/*
 * Checks that DBUtils first opens every PDB of a CDB read write and then puts each one back in its
 * final mode. The root's sys.v$pdbs gets MOUNTED rows for APPROOT and APPCLONE. Each PDB also gets
 * its own sys schema and a one-row v$pdbs inside its container. Both views are then read back with
 * quickSQL after each of the two calls.
 */
package oracle.upgrade.autoupgrade.utils.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.Jobs;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Container;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

class DBUtilsTest {

    @Test
    void thePDBsOpenReadWriteThenInTheirFinalModes() throws Exception {
        String home = Fixtures.home("dbutils-home");
        UpgradeConfig uc = Fixtures.config("CDBU", home);
        uc.setCdb(true);
        uc.getPdbList().add(Container.newContainer("2", "PDB$SEED", false, false, false, "N/A", false));
        uc.getPdbList().add(Container.newContainer("4", "APPROOT", true, false, false, "N/A", false));
        // APPCLONE names con_id 4, APPROOT, as its parent and sets the last flag; the final
        // assertions expect it to end READ ONLY while APPROOT ends READ WRITE.
        uc.getPdbList().add(Container.newContainer("5", "APPCLONE", true, false, false, "4", true));
        List<String> seed = new ArrayList<>(List.of(Jobs.resource("cdb.sql")));
        // subList(1, 3) skips PDB$SEED, so only APPROOT and APPCLONE are inserted here, both
        // MOUNTED.
        for (Container pdb : uc.getPdbList().subList(1, 3)) {
            seed.add("insert into sys.v$pdbs (con_id, name, open_mode) values (" + pdb.getConId() + ", '" + pdb.getName()
                    + "', 'MOUNTED');");
        }
        // Inside its own container each PDB holds just its own row; only con_id 2, PDB$SEED,
        // starts READ ONLY, the others MOUNTED.
        for (Container pdb : uc.getPdbList()) {
            seed.add("alter session set container=" + pdb.getName() + ";\ncreate schema sys;\n"
                    + "create table sys.v$pdbs (con_id number, name varchar2(128), open_mode varchar2(10));\n"
                    + "insert into sys.v$pdbs values (" + pdb.getConId() + ", '" + pdb.getName() + "', '"
                    + (pdb.getConId().equals("2") ? "READ ONLY" : "MOUNTED") + "');");
        }
        Fixtures.seed(uc, seed.toArray(new String[0]));
        UpgLogger logger = Fixtures.logger(Fixtures.dir("dbutils"));

        // After this call all three rows of the root view read READ WRITE, the seed included.
        DBUtils.openPDBsInRWMode(uc, Stage.POSTCHECKS, logger);

        assertEquals(List.of("PDB$SEED READ WRITE", "APPROOT READ WRITE", "APPCLONE READ WRITE"),
                Fixtures.sql(uc).quickSQL("select name, open_mode from sys.v$pdbs order by con_id;"));

        // The final mode puts the seed and the clone back to READ ONLY and leaves the application
        // root READ WRITE.
        DBUtils.openPDBsInFinalMode(uc, Stage.POSTUPGRADE, logger);

        assertEquals(List.of("PDB$SEED READ ONLY", "APPROOT READ WRITE", "APPCLONE READ ONLY"),
                Fixtures.sql(uc).quickSQL("select name, open_mode from sys.v$pdbs order by con_id;"));
        // quickSQL with a container name reads APPCLONE's own view, showing that its mode also
        // changed inside the container.
        assertEquals(List.of("READ ONLY"), Fixtures.sql(uc).quickSQL("APPCLONE", "select open_mode from sys.v$pdbs;"));
    }
}
