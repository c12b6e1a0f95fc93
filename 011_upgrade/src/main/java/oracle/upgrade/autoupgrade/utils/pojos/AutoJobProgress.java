/*
 * Holds one database's job progress and turns it into the JSON object that Progress lists under
 * that SID. The DBUPGRADE and NONCDBTOPDB stage objects are created once per job and handed out by
 * getStageProgress, so the objects callers update are the same ones getJson later reads.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;

import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * The progress of a job of this program, with the progress of its DBUPGRADE and NONCDBTOPDB
 * stages.
 */
public class AutoJobProgress extends JobProgress {

    private final StageDBUpgradeProgress dbUpgrade = new StageDBUpgradeProgress();
    private final StageNonCDBToPDBProgress nonCDBToPDB = new StageNonCDBToPDBProgress();
    /**
     * Stays 0 until Progress.setJobNo sets it, and is written to the JSON as it is.
     */
    private int jobNo = 0;

    void setJobNo(int jobNo) {
        this.jobNo = jobNo;
    }

    /**
     * Only DBUPGRADE and NONCDBTOPDB have stage objects, so any other name gives null. A null name
     * throws NullPointerException.
     */
    @Override
    public Object getStageProgress(String stage) {
        if (stage.equals(Stage.DBUPGRADE.name())) {
            return dbUpgrade;
        }
        return stage.equals(Stage.NONCDBTOPDB.name()) ? nonCDBToPDB : null;
    }

    /**
     * A null fixupStage becomes "", and null texts go through Status.text, because the JSON
     * builder rejects null strings.
     */
    JsonObject getJson(String sid) {
        JsonObjectBuilder fixupCounts = Json.createObjectBuilder();
        fixups.forEach(fixupCounts::add);
        return Json.createObjectBuilder().add("sid", sid).add("jobNo", jobNo)
                .add("currentStage", Status.text(currentStage)).add("dbCheckStage", dbCheckStage)
                .add("fixupStage", fixupStage == null ? "" : fixupStage.name()).add("fixups", fixupCounts)
                .add(Stage.DBUPGRADE.name(), dbUpgrade.getJson()).add(Stage.NONCDBTOPDB.name(), nonCDBToPDB.getJson())
                .build();
    }
}
