/*
 * Checks PdbConversionOption parsing, validation and statement text. The no-copy instance used for
 * an empty config setting validates and produces a NOCOPY create statement with the PDB name
 * quoted. A copy instance keeps its file_name_convert text after COPY. validateTargetCDB is
 * checked against a seeded CDB read through UpgradeConfigDBValidator.
 */
package oracle.upgrade.commons.pojos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import oracle.upgrade.autoupgrade.config.UpgradeConfigDBValidator;
import oracle.upgrade.commons.Fixtures;
import oracle.upgrade.commons.logger.UpgLogger;

class PdbConversionOptionTest {

    @Test
    void optionsParseValidateAndGiveTheStatement() throws Exception {
        UpgLogger logger = Fixtures.logger(Fixtures.dir("pdbcopy"));
        PdbConversionOption nocopy = PdbConversionOption.createNoCopyInstanceForEmptyConfigFile();
        assertTrue(nocopy.validate(logger));
        assertEquals("create pluggable database \"PDB1\" using '/tmp/p.xml' NOCOPY tempfile reuse;",
                nocopy.getCreatePDBStmt("PDB1", "/tmp/p.xml"));

        PdbConversionOption copy = PdbConversionOption.createCopyInstanceForConfigFile("file_name_convert=('/a','/b')");
        assertTrue(copy.validate(logger));
        assertEquals("COPY file_name_convert=('/a','/b')", copy.toString());
        // Extra text after the convert list makes validation return false instead of throwing.
        assertFalse(PdbConversionOption.createCopyInstanceForConfigFile("file_name_convert=('/a','/b') x").validate(logger));
        // N/A is refused when the instance is created, with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> PdbConversionOption.createCopyInstanceForConfigFile("N/A"));
    }

    @Test
    void convertNoneNeedsFilePlacementOnTheTargetCdb() throws Exception {
        UpgLogger logger = Fixtures.logger(Fixtures.dir("pdbcopy-cdb"));
        UpgradeConfig cdb = Fixtures.config("CDB19", Fixtures.home("home-bare"));
        Fixtures.seed(cdb);
        UpgradeConfigDBValidator target = new UpgradeConfigDBValidator(Fixtures.sql(cdb), logger);
        PdbConversionOption none = PdbConversionOption.createCopyInstanceForConfigFile("file_name_convert=NONE");
        // Before db_create_file_dest is set, NONE fails the target check while the no-copy option
        // passes.
        assertFalse(none.validateTargetCDB(target, logger));
        assertTrue(PdbConversionOption.createNoCopyInstanceForEmptyConfigFile().validateTargetCDB(target, logger));

        Fixtures.sql(cdb).quickSQL("update sys.v$parameter set value = '+DATA' where name = 'db_create_file_dest';");
        // With db_create_file_dest set to +DATA, the same NONE option now passes.
        assertTrue(none.validateTargetCDB(target, logger));
    }
}
