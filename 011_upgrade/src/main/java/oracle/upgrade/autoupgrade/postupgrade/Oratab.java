/*
 * The two factories differ only in the home whose line executeStep removes, and getMessage
 * describes that removal. The file is rewritten only when at least one line matched.
 */
package oracle.upgrade.autoupgrade.postupgrade;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Takes the line "SID:home:..." of the database out of the oratab file, the file named by the
 * system property oracle.upgrade.oratab, else /etc/oratab.
 */
public class Oratab {

    private final Language lang = Language.getInstance();
    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final String home;

    /**
     * Private: instances come only from the two factories, which fix the home.
     */
    private Oratab(UpgradeConfig uc, UpgLogger logger, String home) {
        this.uc = uc;
        this.logger = logger;
        this.home = home;
    }

    public static Oratab removeTargetEntry(UpgradeConfig uc, UpgLogger logger) {
        return new Oratab(uc, logger, uc.getTargetHome());
    }

    public static Oratab removeSourceEntry(UpgradeConfig uc, UpgLogger logger) {
        return new Oratab(uc, logger, uc.getSourceHome());
    }

    /**
     * A file without the line, or no file, is left as it is.
     */
    public void executeStep() throws AutoUpgException {
        // The property is read on each call, so it can point the step at another file.
        Path oratab = Paths.get(System.getProperty("oracle.upgrade.oratab", "/etc/oratab"));
        // The trailing colon keeps home /u01/19 from matching /u01/190. SID ORCL gives
        // "ORCL:/u01/19:", which matches "ORCL:/u01/19:Y".
        String entry = uc.getSID() + ":" + home + ":";
        try {
            if (Files.exists(oratab)) {
                List<String> lines = Files.readAllLines(oratab);
                // Leading blanks are ignored, and every matching line goes, duplicates too; a
                // commented line starting with "#" never matches.
                List<String> kept = lines.stream().filter(l -> !l.trim().startsWith(entry)).collect(Collectors.toList());
                // Only a removal rewrites the file, as UTF-8 with the platform's line separator.
                if (kept.size() < lines.size()) {
                    Files.write(oratab, kept);
                    logger.info(lang.entxt("ORATAB_REMOVED", entry, oratab));
                    return;
                }
            }
            // Reached when the file is missing or has no matching line.
            logger.info(lang.entxt("ORATAB_NO_ENTRY", entry, oratab));
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
            // A read or write failure, including text that is not valid UTF-8, fails the step as
            // ERROR3000.
            throw new AutoUpgException(Constants.ERROR3000 + "#" + e.getMessage());
        }
    }

    public String getMessage() {
        return lang.txt("ORATAB_MSG", uc.getSID(), home);
    }
}
