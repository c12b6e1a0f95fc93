package oracle.upgrade.commons.pojos;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Progress of one job: its current stage, where its checks and fixups are, and the number of
 * fixups to run in each container.
 */
public class JobProgress {

    protected final Map<String, Integer> fixups = new ConcurrentHashMap<>();
    protected String currentStage = null;
    protected int dbCheckStage = -1;
    protected Stage fixupStage = null;

    public void initFixups(Map<String, Integer> fixupNumbers) {
        fixups.clear();
        fixups.putAll(fixupNumbers);
    }

    public void setCurrentStage(String currentStage) {
        this.currentStage = currentStage;
    }

    /**
     * @param dbCheckStage 0 for the checks before the upgrade, 2 for those after it
     */
    public void setDBCheckStage(int dbCheckStage) {
        this.dbCheckStage = dbCheckStage;
    }

    public void setFixupStage(Stage fixupStage) {
        this.fixupStage = fixupStage;
    }

    /**
     * @return the progress kept for a stage, or null; a plain job keeps none
     */
    public Object getStageProgress(String stage) {
        return null;
    }
}
