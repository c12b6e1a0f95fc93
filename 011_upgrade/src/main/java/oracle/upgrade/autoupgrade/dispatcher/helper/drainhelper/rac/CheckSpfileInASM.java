/*
 * Reads the source database's spfile entries, each "instance@location", and stores the directory
 * part of each location in the job context. When all entries share one directory, it goes under a
 * single key that later steps read. When the directories differ, each goes under its own
 * per-instance key. Entries with no "@" and SQL errors are only logged as warnings.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper.rac;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.ExecutionEnv;

public class CheckSpfileInASM extends RACWork {

    private final Language lang = Language.getInstance();
    private final DispatcherHelper dispatcherHelper;

    public CheckSpfileInASM(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB selectDB) {

        super(dispatcherHelper, selectDB);
        this.dispatcherHelper = dispatcherHelper;
        setJobId(dispatcherHelper.getJobId());
    }

    @Override
    public void action() throws AutoUpgException {
        // spfile info entries have the form "instance@location"
        try {
            List<String> spfileInfoList = Database.useSource(dispatcherHelper.getLogger(), dispatcherHelper.getUc(),
                Stage.PREUPGRADE.name()).getSpfileInfo();
            // An entry without "@" throws an index exception, which is caught below. A repeated
            // instance name makes toMap throw IllegalStateException, which is not caught here.
            Map<String, String> spfileMap = spfileInfoList.stream().collect(Collectors
                .toMap(spfile -> spfile.split("@")[0], spfile -> spfile.split("@")[1]));
            Set<String> valuesSet = new HashSet<>(spfileMap.values());

            // An empty list gives size zero and takes the else branch, which then records nothing.
            if (valuesSet.size() ==1 ) {
                String location = returnPath(valuesSet.iterator().next());
                logger.info("Spfile location:  " + location);
                addJobContext("gi_resourcer_spfile_location", location);
            } else {
                spfileMap.forEach ((k, v) -> {
                    logger.info("Instance:  " + k + " location: " + v);
                    addJobContext("rac_instance_" + k, returnPath(v));
                });
            }

        } catch (IndexOutOfBoundsException | SQLException ex) {
            logger.warn("Exception" + ex.getMessage(), ex);
        }
    }

    /**
     * Keeps the text up to and including the last "/": "+DATA/DB1/spfileDB1.ora" becomes
     * "+DATA/DB1/". A value with no "/" becomes empty.
     */
    private String returnPath(final String path){
        int lIO = path.lastIndexOf("/");
        return path.substring(0, lIO +1);
    }

}
