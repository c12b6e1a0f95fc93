/*
 * Opens the new PDB, the first container in the upgrade config's PDB list, in upgrade mode by
 * running the statement in that container over the target CDB connection; any SQL failure is
 * logged with its message and rethrown as ERROR3000 only.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.sql.SQLException;

import oracle.upgrade.autoupgrade.drain.DrainStep;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.pojos.Container;

public class ConfigureNewPDBForUpgrade extends AbstractNonCDBToPDB implements DrainStep {
    private final String conName;

    public ConfigureNewPDBForUpgrade(NonCDBToPDBProperties properties) {
        super(properties);
        // Requires the PDB list to be non-empty and its first entry to be a Container; otherwise
        // construction fails.
        conName = ((Container) upgcfg.getPdbList().get(0)).getName();
    }

    @Override
    public void action() throws AutoUpgException {
        upgLogger.info(lang.entxt("CNPU_M1", conName));
        try {
            getExecuteSql(true).quickSQL(conName, "alter pluggable database open upgrade;");
        }catch (SQLException e) {
            upgLogger.error(e.getMessage(), e);
            throw new AutoUpgException(Constants.ERROR3000);
        }
    }

    @Override
    public void executeStep() throws AutoUpgException {
        action();
    }

    @Override
    public String getMessage() {
        return lang.txt("CNPU_M2");
    }
}
