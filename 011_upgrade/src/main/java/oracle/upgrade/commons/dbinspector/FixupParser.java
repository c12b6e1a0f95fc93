package oracle.upgrade.commons.dbinspector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Reads a checklist: one line "container,CHECK_NAME,check stage,YES|NO" per check found, where YES
 * asks for its fixup; '#' starts a comment line. A fixup stage takes the fixups of the checks of
 * its checks stage (PREFIXUPS those of PRECHECKS, POSTFIXUPS those of POSTCHECKS).
 */
public class FixupParser {

    private final UpgLogger logger;

    public FixupParser(UpgLogger logger) {
        this.logger = logger;
    }

    /**
     * @param checkListFile the checklist
     * @param dir the folder of the checklist
     * @return the checks to fix by container, in the order of the file, in lists that can be
     * changed
     */
    public Map<String, List<String>> parse(Stage stage, String checkListFile, String dir, boolean autoupgrade,
            boolean runTimeZoneUpg) {
        String checksStage = stage == Stage.POSTFIXUPS ? Stage.POSTCHECKS.name() : Stage.PRECHECKS.name();
        Map<String, List<String>> fixups = new LinkedHashMap<>();
        for (String line : Utilities.readFileToAry(checkListFile)) {
            String[] fields = line.trim().split("\\s*,\\s*");
            if (line.trim().startsWith("#") || fields.length < 4) {
                continue;
            }
            if (fields[2].equalsIgnoreCase(checksStage) && fields[3].equalsIgnoreCase("YES")) {
                fixups.computeIfAbsent(fields[0], c -> new ArrayList<>()).add(fields[1]);
            }
        }
        logger.info(checkListFile + ": " + fixups);
        return fixups;
    }
}
