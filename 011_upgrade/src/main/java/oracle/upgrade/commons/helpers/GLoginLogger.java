/*
 * Logs the contents of the SQL*Plus glogin.sql script under each configured Oracle home, or notes
 * that it is absent. The constructors collect the homes, skipping any given as "N/A", and log()
 * then walks them in order. For each home it builds the path <home>/sqlplus/admin/glogin.sql,
 * reads its lines through Utilities and writes one info message with localized text.
 */
package oracle.upgrade.commons.helpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

public class GLoginLogger {

    private final List<String> oracleHomes;
    private final UpgLogger logger;

    private final Language lang = Language.getInstance();

    /**
     * The source home is added before the target home, so logging follows that order; if both are
     * "N/A" the list stays empty and log() writes nothing.
     */
    public GLoginLogger(final UpgradeConfig upgcfg, final UpgLogger logger) {
        this.logger = logger;
        this.oracleHomes = new ArrayList<>();

        final String sourceHome = upgcfg.getSourceHome();
        if (!sourceHome.equals("N/A")) {
            this.oracleHomes.add(sourceHome);
        }
        final String targetHome = upgcfg.getTargetHome();
        if (!targetHome.equals("N/A")) {
            this.oracleHomes.add(targetHome);
        }
    }

    /**
     * The list built here is immutable and holds zero or one home.
     */
    public GLoginLogger(final String oracleHome, final UpgLogger logger) {
        this.logger = logger;
        this.oracleHomes = !oracleHome.equals("N/A") ? Collections.singletonList(oracleHome) : Collections.emptyList();
    }

    /**
     * Log the glogin.sql script of every Oracle home.
     *
     * @see #logGlogin(String)
     */
    public void log() {
        for (final String oracleHome : this.oracleHomes) {
            logGlogin(oracleHome);
        }
    }

    /**
     * Reads and output the contents of the glogin.sql script, if it exists.
     *
     * @param oracleHome Oracle home to retrieve {@code glogin.sql} from
     */
    private void logGlogin(final String oracleHome) {
        final Path glogin = Paths.get(oracleHome, "sqlplus", "admin", "glogin.sql");
        final String gloginStr = glogin.toString();

        if (Files.exists(glogin)) {
            final List<String> content = Utilities.readFileToAry(gloginStr);
            // Lines are rejoined with Constants.NEW_LINE, so the whole script appears in a single
            // log message.
            this.logger.info(this.lang.entxt("GLL_CONTENT", gloginStr, String.join(Constants.NEW_LINE, content)));
        } else {
            this.logger.info(this.lang.entxt("GLL_NOT_EXIST", gloginStr));
        }
    }
}
