/*
 * Removes an oratab entry as a drain step, handing both the work and the message to an Oratab
 * object built in the constructor; action and executeStep run that same delegate.
 */
package oracle.upgrade.autoupgrade.noncdbtopdb.converttopdb;

import oracle.upgrade.autoupgrade.drain.DrainStep;
import oracle.upgrade.autoupgrade.noncdbtopdb.NonCDBToPDBProperties;
import oracle.upgrade.autoupgrade.postupgrade.Oratab;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.pojos.tracing.Stage;

public class OratabEntryRemoval extends AbstractNonCDBToPDB implements DrainStep {

    private final Oratab oratab;

    public OratabEntryRemoval(NonCDBToPDBProperties nonCDBToPDBProperties) {
        super(nonCDBToPDBProperties);
        // The NONCDBTOPDB stage removes the target entry; any other stage removes the source
        // entry.
        this.oratab = nonCDBToPDBProperties.getStage() == Stage.NONCDBTOPDB ?
                Oratab.removeTargetEntry(upgcfg, upgLogger) :
                Oratab.removeSourceEntry(upgcfg, upgLogger);
    }


    @Override
    public void executeStep() throws AutoUpgException {
        oratab.executeStep();
    }

    @Override
    public void action() throws AutoUpgException {
        executeStep();
    }

    @Override
    public String getMessage() {
        return oratab.getMessage();
    }
}
