package oracle.upgrade.autoupgrade.config;

import java.sql.SQLException;
import java.util.Optional;

import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.sql.ExecuteSql;

/**
 * Reads what a configuration entry needs to know from a database, such as the target CDB.
 */
public class UpgradeConfigDBValidator {

    private final ExecuteSql sql;
    private final UpgLogger logger;

    public UpgradeConfigDBValidator(ExecuteSql sql, UpgLogger logger) {
        this.sql = sql;
        this.logger = logger;
    }

    /**
     * @return the value of the initialization parameter, empty when it has none or the query
     * fails
     */
    public Optional<String> getParameterValue(String name) {
        try {
            return Optional.ofNullable(sql.getParameterValue(name));
        } catch (SQLException e) {
            logger.error(e.getMessage(), e);
            return Optional.empty();
        }
    }
}
