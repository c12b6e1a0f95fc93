/*
 * Keeps one AutoJobProgress per SID of the settings, in the order the settings give them, and
 * writes them as the "jobs" array of progress.json. Jobs exist only for SIDs known when this
 * object is built.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;

import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.commons.pojos.JobProgress;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The model of progress.json: the progress of the job of each database (SID).
 */
public class Progress {

    private final Map<String, AutoJobProgress> jobs = new LinkedHashMap<>();

    public Progress(Settings settings) {
        for (UpgradeConfig uc : settings.getUpgradeConfigEntries()) {
            jobs.put(uc.getSID(), new AutoJobProgress());
        }
    }

    /**
     * Returns null for a SID that is not in the settings.
     */
    public JobProgress getJob(String sid) {
        return jobs.get(sid);
    }

    public void setJobNo(String sid, int jobNo) {
        // A SID that is not in the settings throws NullPointerException, because no job was made
        // for it.
        jobs.get(sid).setJobNo(jobNo);
    }

    public JsonObject getJson() {
        JsonArrayBuilder list = Json.createArrayBuilder();
        jobs.forEach((sid, job) -> list.add(job.getJson(sid)));
        return Json.createObjectBuilder().add("jobs", list).build();
    }
}
