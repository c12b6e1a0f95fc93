package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import java.sql.SQLException;

import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Drops the guaranteed restore points the job made in the database (their names start with
 * GRP_PREFIX), as the database becomes a PDB and can no longer go back to them.
 */
public class DropGRP extends AbstractNonCDBToPDB {

    public DropGRP(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
    }

    @Override
    public void action() throws AutoUpgException {
        updateMessageAndDetails(lang.txt("DROP_GRP_MSG"), lang.txt("DROP_GRP_MSG"));
        final ExecuteSql sql = getExecuteSql(false);
        try {
            for (String name : sql.quickSQL("select name from sys.v$restore_point;")) {
                if (name.startsWith(Constants.GRP_PREFIX)) {
                    upgLogger.info(lang.entxt("DROP_GRP", name));
                    sql.quickSQL("drop restore point " + name + ";");
                }
            }
        } catch (SQLException e) {
            upgLogger.error(e.getMessage(), e);
            throw new AutoUpgException(oracle.upgrade.commons.context.Constants.ERROR3000 + "#" + e.getMessage());
        }
        rmGrpName(upgcfg.getDbName());
    }
}
