/*
 * Checks that PreBootDBHealth.verifyDatabases rejects a database whose users' temporary tablespace
 * has no temp file, and accepts it once one exists. The first test runs in ANALYZE mode and the
 * second in UPGRADE mode. Every verification uses a new PreBootDBHealth over the same seeded
 * database, so only the inserted rows change between runs.
 */
package oracle.upgrade.commons.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

class PreBootDBHealthTest {

    @Test
    void sysNeedsATempFileInItsTemporaryTablespace() throws Exception {
        UpgradeConfig uc = Fixtures.config("DB19T", Fixtures.home("home-bare"));
        Fixtures.seed(uc);
        PreBootDBHealth health = new PreBootDBHealth(uc, Fixtures.logger(Fixtures.dir("preboot")), DeployMode.ANALYZE);
        assertFalse(health.verifyDatabases());
        // The rejected SID comes back in brackets, as [DB19T].
        assertEquals(List.of("[DB19T]"), health.getInvDatabases());

        // One temp file in TEMP is enough for the same database to pass.
        Fixtures.sql(uc).quickSQL("insert into sys.dba_temp_files values ('/u01/temp01.dbf', 'TEMP');");
        assertTrue(new PreBootDBHealth(uc, Fixtures.logger(Fixtures.dir("preboot")), DeployMode.ANALYZE).verifyDatabases());
    }

    @Test
    void aTablespaceGroupNeedsOneMemberWithATempFile() throws Exception {
        UpgradeConfig uc = Fixtures.config("DB19G", Fixtures.home("home-bare"));
        // Every user's temporary tablespace becomes the group TMPGRP, with members TS1 and TS2 and
        // neither having a temp file.
        Fixtures.seed(uc, "update sys.dba_users set temporary_tablespace = 'TMPGRP';",
                "insert into sys.dba_tablespace_groups values ('TMPGRP', 'TS1');",
                "insert into sys.dba_tablespace_groups values ('TMPGRP', 'TS2');");
        assertFalse(new PreBootDBHealth(uc, Fixtures.logger(Fixtures.dir("group")), DeployMode.UPGRADE).verifyDatabases());

        // A temp file in one member, TS2, is enough for the whole group.
        Fixtures.sql(uc).quickSQL("insert into sys.dba_temp_files values ('/u01/ts2.dbf', 'TS2');");
        assertTrue(new PreBootDBHealth(uc, Fixtures.logger(Fixtures.dir("group")), DeployMode.UPGRADE).verifyDatabases());
    }
}
