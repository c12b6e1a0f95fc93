package oracle.upgrade.commons.dbinspector.orchestration.exec.checks;

import java.util.List;
import java.util.Map;

import oracle.upgrade.commons.pojos.CheckResult;
import oracle.upgrade.commons.processes.Stoppable;

/**
 * A way of running the checks of a run.
 */
public interface IChecksExecFactory extends Stoppable {

    /**
     * @return the checks that did not pass, by container
     */
    Map<String, List<CheckResult>> execute() throws InterruptedException;
}
